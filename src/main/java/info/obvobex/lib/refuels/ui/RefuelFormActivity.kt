/*
 * Collects one refuel entry for the vehicle passed in the launching intent and returns it as an
 * activity result. Each row's tap handler opens a dialog, bottom sheet or picker, and their
 * callbacks go through setValueInViews, which shows the value and marks the form dirty, and then
 * verifySaveButton, which enables save only when the fuel, price and quantity rows have text.
 * Price, volume, the chosen poi and dateTime are kept in fields beside the view texts, and both
 * are written to and read back from the saved-instance bundle. A Handler re-posts a runnable every
 * minute so the date row follows the clock while lockedTime is true, and picking a past date or
 * time clears that flag. Save converts gallons to liters, builds a Refuel and finishes with
 * RESULT_OK.
 */
package info.obvobex.lib.refuels.ui

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.text.InputType
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.bottomsheet.BottomSheetDialog

import info.obvobex.lib.auth.AuthApiClient
import info.obvobex.lib.auth.StsaPrefs
import info.obvobex.lib.pois.models.Poi
import info.obvobex.lib.pois.models.PoiGroup
import info.obvobex.lib.pois.ui.CreateOrEditPoiActivity
import info.obvobex.lib.pois.ui.SelectPoiFragment
import info.obvobex.lib.refuels.R
import info.obvobex.lib.refuels.data.PrefsManager
import info.obvobex.lib.refuels.dialogs.CustomDialog
import info.obvobex.lib.refuels.dialogs.FormDialog
import info.obvobex.lib.refuels.models.Refuel
import info.obvobex.lib.refuels.models.Vehicle
import info.obvobex.locationrepository.PlainLocation

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_refuel_form.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.colorAttr
import org.jetbrains.anko.find
import org.jetbrains.anko.intentFor

/**
 * Implements PoiSelectedListener so the SelectPoiFragment shown by clickedLocationLayout reports
 * the chosen poi back through onPoiSelected.
 */
class RefuelFormActivity : AppCompatActivity(), SelectPoiFragment.PoiSelectedListener {

    companion object {

        /**
         * These intent extra keys are private, so intents for this screen are built through
         * intent().
         */
        private const val EXTRA_VEHICLE = "extra_vehicle"
        private const val EXTRA_ALLOW_CREATE_POI = "extra_allow_create_poi"

        /**
         * The key under which clickedSaveButton puts the new Refuel in the result intent.
         */
        const val RESULT_EXTRA_REFUEL = "extra_refuel"

        /**
         * These keys are used for the saved-instance bundle. POI_ID and POI_NAME are also read
         * from the SELECT_POI_REQUEST result data.
         */
        const val FUEL = "fuel"
        const val PRICE = "price"
        const val VOLUME = "volume"
        const val LOCATION = "location"
        const val NOTES = "notes"
        const val RECEIPT = "receipt"
        const val ODOMETER = "odometer"
        const val POI_ID = "poi_id"
        const val POI_NAME = "poi_name"
        const val DATE_TIME = "date_time"
        const val LOCKED_TIME = "locked_time"

        /**
         * Both request codes are matched in onActivityResult. CREATE_POI_REQUEST is passed to
         * CreateOrEditPoiActivity.startForResult.
         */
        const val SELECT_POI_REQUEST = 2
        const val CREATE_POI_REQUEST = 3

        /**
         * allowCreatePoi defaults to true here, while clickedLocationLayout reads the extra with a
         * default of false. That default only applies to intents not built by this method.
         */
        fun intent(context: Context, vehicle: Vehicle, allowCreatePoi: Boolean = true) = context.intentFor<RefuelFormActivity>(
                EXTRA_VEHICLE to vehicle,
                EXTRA_ALLOW_CREATE_POI to allowCreatePoi)
    }

    /**
     * Assigned in onCreate from the intent extra. If the extra is absent, onCreate finishes the
     * activity instead.
     */
    private lateinit var vehicle: Vehicle

    /**
     * Set to true by every setValueInViews call and never reset here. Once true, onBackPressed
     * asks before discarding the form.
     */
    private var showDiscardAlert = false
    /**
     * Mirrors PrefsManager.optionsExpanded. It is loaded in onResume and flipped and persisted in
     * clickedShowMore.
     */
    private var optionalExpanded = false
    private val handler: Handler = Handler()
    /**
     * True means dateTime follows the current time. timeRunnable stops re-posting itself once this
     * is false.
     */
    private var lockedTime: Boolean = true
    /**
     * Stays null until a poi is chosen. The bundle stores -1 for null, and the saved Refuel gets
     * -1.
     */
    private var poiId: Long? = null
    private var poiName: String? = null
    /**
     * Epoch milliseconds, formatted by setDateTimeText and written into the Refuel on save.
     */
    private var dateTime = System.currentTimeMillis()
    /**
     * price and volume stay null until their dialogs finish. clickedSaveButton unwraps both with
     * !!, relying on the save button being enabled only when the price and quantity rows have
     * text. In the shown paths those rows are set together with these fields.
     */
    private var price: Float? = null
    private var volume: Float? = null

    /**
     * Falls back to a fresh StsaPrefs when the application is not an AuthApiClient.
     */
    val stsaPrefs by lazy {
        (application as? AuthApiClient)?.stsaPrefs ?: StsaPrefs()
    }

    /**
     * Null when the application is not an AuthApiClient. The string template in clickedSaveButton
     * then renders it as "null".
     */
    val versionName by lazy {
        (application as? AuthApiClient)?.appVersionName
    }

    /**
     * Each run refreshes the time and re-posts itself 60 000 ms later, but only while lockedTime
     * holds. Once unlocked it simply does not re-post, which ends the chain.
     */
    private val timeRunnable = object : Runnable {
        override fun run() {
            if (lockedTime) {
                dateTime = System.currentTimeMillis()
                setDateTimeText()
                Log.d("TIMEZONES","Auto New DateTime: $dateTime Date: ${Date(dateTime)}")
                handler.postDelayed(this, 60 * 1000)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refuel_form)

        // Set first, so any exit other than save returns RESULT_CANCELED. That covers back, up and
        // the finish calls below.
        setResult(Activity.RESULT_CANCELED)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.new_entry)

        // With no extras at all, the elvis branch finishes the activity. With extras but no
        // vehicle, the run block finishes and returns from onCreate before any view is filled.
        intent.extras?.let { bundle ->
            vehicle = bundle[EXTRA_VEHICLE] as Vehicle?
                    ?: run {
                        finish()
                        return
                    }

            VehicleUiHelper.populateView(this, txtVehicleName,
                    txtLicensePlate, imgVehiclePhoto, vehicle)
            setDateTimeText()
            startTimeUpdates()
        } ?: finish()
    }

    /**
     * expandMoreViews(false) restores the saved expanded state without animation and without the
     * auto-scroll. While locked, dateTime is re-read from the clock and the tick chain is
     * restarted on a fresh minute boundary.
     */
    override fun onResume() {
        optionalExpanded = PrefsManager.get(this).optionsExpanded
        if (optionalExpanded) {
            expandMoreViews(false)
        } else {
            collapseMoreViews()
        }
        if (lockedTime) {
            dateTime = System.currentTimeMillis()
            setDateTimeText()
            startTimeUpdates()
        }
        super.onResume()
    }

    override fun onDestroy() {
        // The minute ticks end with the form, so the runnable no longer holds it.
        handler.removeCallbacks(timeRunnable)
        super.onDestroy()
    }

    // First update fires at the start of the next minute, then every minute
    private fun startTimeUpdates() {
        val cal = Calendar.getInstance()
        // Example: at 12:00:42.300 this gives (60 - 42) * 1000 + (1000 - 300) = 18 700 ms, so the
        // first tick lands at 12:01:01.000.
        val startAfter = ((60 - cal.get(Calendar.SECOND)) * 1000) + (1000 - cal.get(Calendar.MILLISECOND))
        // Removing first keeps a single chain when this runs again, as it does in both onCreate
        // and onResume.
        handler.removeCallbacks(timeRunnable)
        handler.postDelayed(timeRunnable, startAfter.toLong())
    }

    /**
     * Bundle floats and longs cannot hold null, so unset price, volume and poiId are stored as -1.
     * Only a value above zero, or a poi id other than -1, is treated as set on restore.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(FUEL, txtFuelValue.text.toString())
        outState.putFloat(PRICE, price ?: -1f)
        outState.putFloat(VOLUME, volume ?: -1f)
        outState.putString(LOCATION, txtLocationValue.text.toString())
        outState.putString(NOTES, txtNotesValue.text.toString())
        outState.putString(RECEIPT, txtReceiptValue.text.toString())
        outState.putString(ODOMETER, txtOdometerValue.text.toString())
        outState.putLong(POI_ID, poiId ?: -1)
        outState.putString(POI_NAME, poiName)
        outState.putLong(DATE_TIME, dateTime)
        outState.putBoolean(LOCKED_TIME, lockedTime)
    }

    /**
     * This runs before onResume. If lockedTime comes back true, onResume then replaces dateTime
     * with the current time.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val fuel = savedInstanceState.getString(FUEL)
        val priceF = savedInstanceState.getFloat(PRICE)
        val volume = savedInstanceState.getFloat(VOLUME)
        val location = savedInstanceState.getString(LOCATION)
        val notes = savedInstanceState.getString(NOTES)
        val receipt = savedInstanceState.getString(RECEIPT)
        val odometer = savedInstanceState.getString(ODOMETER)
        val poiId = savedInstanceState.getLong(POI_ID, -1)
        val poiName = savedInstanceState.getString(POI_NAME)

        // A picked past time comes back as picked; a clock-locked time keeps following the clock.
        lockedTime = savedInstanceState.getBoolean(LOCKED_TIME, true)
        if (!lockedTime) {
            dateTime = savedInstanceState.getLong(DATE_TIME, dateTime)
            setDateTimeText()
        }

        // The elvis binds tighter than >, so a null string counts as length 0 and the row stays in
        // its empty state.
        if (fuel?.length ?: 0 > 0)
            setValueInViews(fuel, txtFuelLabel, txtFuelSmallLabel, txtFuelValue, imgFuelType)
        // Only a positive value is restored, so the -1 sentinel and a zero price both leave the
        // row empty.
        if (priceF > 0f) {
            this.price = priceF
            setValueInViews("${stsaPrefs.currencySymbol} ${priceF}", txtPriceLabel,
                    txtPriceSmallLabel, txtPriceValue, imgPrice)
        }
        // The restored row is rebuilt from the float, so a quantity typed as "10" comes back as
        // "10.0" with the unit name.
        if (volume > 0f) {
            this.volume = volume
            val units = if (stsaPrefs.fuelUnits == "gal") {
                getString(R.string.gallons)
            } else {
                getString(R.string.liters)
            }
            setValueInViews("$volume $units", txtQuantityLabel,
                    txtQuantitySmallLabel, txtQuantityValue, imgQuantity)
        }
        // A restored poi takes precedence. Otherwise any free location text that was saved is
        // shown.
        if (poiId != -1L && poiName != null) {
            this.poiId = poiId
            this.poiName = poiName
            setValueInViews(poiName, txtLocationLabel,
                    txtLocationSmallLabel, txtLocationValue, imgLocation, txtLocationOptional)
        } else if (location?.length ?: 0 > 0) {
            setValueInViews(location, txtLocationLabel,
                    txtLocationSmallLabel, txtLocationValue, imgLocation, txtLocationOptional)
        }
        if (notes?.length ?: 0 > 0) {
            setValueInViews(notes, txtNotesLabel,
                    txtNotesSmallLabel, txtNotesValue, imgNotes, txtNotesOptional)
        }
        if (receipt?.length ?: 0 > 0) {
            setValueInViews(receipt, txtReceiptLabel,
                    txtReceiptSmallLabel, txtReceiptValue, imgReceipt, txtReceiptOptional)
        }
        if (odometer?.length ?: 0 > 0) {
            setValueInViews(odometer, txtOdometerLabel,
                    txtOdometerSmallLabel, txtOdometerValue, imgOdometer, txtOdometerOptional)
        }

        // Restored rows change which required fields have text, so the save button state is
        // recomputed.
        verifySaveButton()
    }

    /**
     * Receipt is optional, so this handler does not call verifySaveButton. The dialog input uses
     * text class with all-caps capitalisation.
     */
    fun clickedReceiptLayout(view: View) {
        val title = getString(R.string.receipt)
        val dialog = FormDialog.newInstance(title, false,
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
        dialog.show(supportFragmentManager, "fragment_notes")
        dialog.setCallbackListener(object : FormDialog.FormDialogCallbacks {
            override fun onFinishEdit(inputText: String) {
                setValueInViews(inputText,
                        txtReceiptLabel, txtReceiptSmallLabel, txtReceiptValue, imgReceipt, txtReceiptOptional)
            }
        })
    }

    fun clickedOdometerLayout(view: View) {
        val title = getString(R.string.odometer)
        val dialog = FormDialog.newInstance(title, false, InputType.TYPE_CLASS_NUMBER)
        dialog.show(supportFragmentManager, "fragment_notes")
        dialog.setCallbackListener(object : FormDialog.FormDialogCallbacks {
            override fun onFinishEdit(inputText: String) {
                val kmsUnit = "kms"
                val milesUnit = "mi"
                val defaultValue = "$inputText $kmsUnit"
                // The unit is "mi" only when the vehicle id is in milesOdometerIds. A null set, or
                // an id that is absent, gives "kms". The unit is stored inside the odometer text
                // that the Refuel receives.
                val finalValue = if (stsaPrefs.milesOdometerIds?.contains(vehicle.id) == true) {
                    "$inputText $milesUnit"
                } else {
                   defaultValue
                }
                setValueInViews(finalValue, txtOdometerLabel,
                        txtOdometerSmallLabel, txtOdometerValue, imgOdometer, txtOdometerOptional)
            }
        })
    }

    fun clickedNotesLayout(view: View) {
        // Unlike receipt and odometer, the notes dialog is seeded with the current notes text so
        // they can be edited.
        val dialog = CustomDialog.newInstance(txtNotesValue.text.toString())
        dialog.show(supportFragmentManager, "fragment_notes")
        dialog.setNotesCallbackListener(object: CustomDialog.NotesDialogCallbacks {
            override fun onFinishEdit(inputText: String) {
                setValueInViews(inputText,
                    txtNotesLabel, txtNotesSmallLabel, txtNotesValue, imgNotes, txtNotesOptional)
            }
        })
    }

    fun clickedLocationLayout(view: View) {
        // Reads false when the extra or the whole bundle is missing.
        val allowCreatePoi = intent?.extras?.getBoolean(EXTRA_ALLOW_CREATE_POI, false) ?: false
        SelectPoiFragment.show(supportFragmentManager, true, false, allowCreatePoi)
    }


    /**
     * Only the poi's serverId and name are kept. The poi group and location arguments are ignored.
     */
    override fun onPoiSelected(dialog: Dialog?, poi: Poi, poiGroup: PoiGroup?, unusedLocation: Location?) {
        dialog?.dismiss()
        poiId = poi.serverId
        poiName = poi.name
        setValueInViews(poi.name, txtLocationLabel, txtLocationSmallLabel,
                        txtLocationValue, imgLocation, txtLocationOptional)
        verifySaveButton()
    }

    /**
     * Free locations and dismissal of the picker leave the form unchanged.
     */
    override fun onAnyLocationSelected(dialog: Dialog?, location: PlainLocation, address: String?) {}
    override fun onDismissSelectPoiDialog() {}
    override fun onCreatePoiFABClicked(dialog: Dialog?) {
        // The created poi comes back through onActivityResult under CREATE_POI_REQUEST.
        CreateOrEditPoiActivity.startForResult(this, CREATE_POI_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            SELECT_POI_REQUEST -> {
                if (resultCode == Activity.RESULT_OK) {
                    // takeIf turns the -1 default into null. The form changes only when both an id
                    // and a name are present.
                    val poiId = data?.getLongExtra(POI_ID, -1).takeIf { it != -1L }
                    val poiName = data?.getStringExtra(POI_NAME)
                    if (poiId != null && poiName != null) {
                        this.poiId = poiId
                        this.poiName = poiName
                        setValueInViews(poiName, txtLocationLabel, txtLocationSmallLabel, txtLocationValue,
                                        imgLocation, txtLocationOptional)
                        verifySaveButton()
                    }
                }
            }
            CREATE_POI_REQUEST -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A created poi is read as a Parcelable under "extra_poi" and applied the same
                    // way as a selected one.
                    val poi = data?.getParcelableExtra<Poi>("extra_poi")
                    if (poi != null) {
                        poiId = poi.serverId
                        poiName = poi.name
                        setValueInViews(poi.name, txtLocationLabel, txtLocationSmallLabel, txtLocationValue,
                                        imgLocation, txtLocationOptional)
                        verifySaveButton()
                    }
                }
            }
        }
    }

    fun clickedVolumeLayout(view: View) {
        // Falls back to "gal" when the application is not an AuthApiClient, matching the fallback
        // in clickedSaveButton.
        val fuelUnits = if (application is AuthApiClient) {
            (application as AuthApiClient).stsaPrefs.fuelUnits
        } else {
            "gal"
        }
        val units = if (fuelUnits == "gal") {
            getString(R.string.gallons)
        } else {
            getString(R.string.liters)
        }
        val dialog = FormDialog.newInstance("${getString(R.string.enter_quantity_of)} $units", false)
        dialog.show(supportFragmentManager, "fragment_quantity")
        dialog.setCallbackListener(object : FormDialog.FormDialogCallbacks {
            override fun onFinishEdit(inputText: String) {
                // The field holds the parsed float, while the row shows the text exactly as typed
                // together with the unit name.
                volume = inputText.toFloat()
                setValueInViews("$inputText $units", txtQuantityLabel,
                        txtQuantitySmallLabel, txtQuantityValue, imgQuantity)
                verifySaveButton()
            }
        })
    }

    fun clickedPriceLayout(view: View) {
        val dialog = FormDialog.newInstance(getString(R.string.enter_price))
        dialog.show(supportFragmentManager, "fragment_price")
        dialog.setCallbackListener(object : FormDialog.FormDialogCallbacks {
            override fun onFinishEdit(inputText: String) {
                val currency = if (application is AuthApiClient) {
                    (application as AuthApiClient).stsaPrefs.currencySymbol
                } else {
                    "\$"
                }
                // Rounds up, never down, to whole cents on the decimal as typed: 12.341 becomes
                // 12.35 and 1.1 stays 1.10. Input that is not a number throws here.
                price = BigDecimal(inputText).setScale(2, RoundingMode.CEILING).toFloat()
                // String.format uses the default locale, so the decimal separator shown can be a
                // comma. The price field keeps the float value.
                val formatted = String.format("%.2f", price)
                setValueInViews("$currency $formatted", txtPriceLabel,
                        txtPriceSmallLabel, txtPriceValue, imgPrice)
                verifySaveButton()
            }
        })
    }

    fun clickedFuelLayout(view: View) {
        // Each of the six option views shares one click listener. The tapped view's label text
        // becomes the fuel value stored in the Refuel.
        val layout = View.inflate(this, R.layout.fuel_selector_bottom_sheet, null)
        val dialog = BottomSheetDialog(this)
        val onClick = View.OnClickListener { v ->
            val text = (v as TextView).text.toString()
            setValueInViews(text, txtFuelLabel, txtFuelSmallLabel, txtFuelValue, imgFuelType)
            verifySaveButton()
            dialog.dismiss()
        }
        layout.find<View>(R.id.txtGasRegular).setOnClickListener(onClick)
        layout.find<View>(R.id.txtGasPlus).setOnClickListener(onClick)
        layout.find<View>(R.id.txtGasPremium).setOnClickListener(onClick)
        layout.find<View>(R.id.txtDiesel).setOnClickListener(onClick)
        layout.find<View>(R.id.txtDieselPremium).setOnClickListener(onClick)
        layout.find<View>(R.id.txtOther).setOnClickListener(onClick)
        dialog.setContentView(layout)
        dialog.show()
    }

    fun clickedDate(view: View) {
        // The pickers start from the current dateTime, and maxDate below stops days after today
        // from being chosen.
        val cal = Calendar.getInstance()
        cal.timeInMillis = dateTime
        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH)
        val day = cal.get(Calendar.DAY_OF_MONTH)
        val datePicker = DatePickerDialog(this, { dp, year, month, dayOfMonth ->
            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, month)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            // A day before today stops the clock, so cancelling the time picker keeps it.
            if (!DateUtils.isToday(cal.timeInMillis)) lockedTime = false
            dateTime = cal.timeInMillis
            setDateTimeText()
        }, year, month, day)
        datePicker.datePicker.maxDate = System.currentTimeMillis()
        // The dismiss listener fires whether a date was set or the picker was cancelled, so the
        // time picker always follows. It is seeded from cal, which cancelling leaves unchanged.
        datePicker.setOnDismissListener {
            val calTime = Calendar.getInstance()
            calTime.timeInMillis = cal.timeInMillis
            val hour = calTime.get(Calendar.HOUR_OF_DAY)
            val minute = calTime.get(Calendar.MINUTE)
            // The final false requests a 12-hour picker, matching the hh:mm a display format.
            val timePicker = TimePickerDialog(this, { view, hourOfDay, minute ->
                calTime.set(Calendar.HOUR_OF_DAY, hourOfDay)
                calTime.set(Calendar.MINUTE, minute)
                // now is cut to the whole minute. Example: at 14:07:33, picking 14:06 today counts
                // as past, while picking 14:07 or any later time today falls to the else branch.
                val now = Calendar.getInstance()
                now.set(Calendar.MILLISECOND, 0)
                now.set(Calendar.SECOND, 0)
                if (calTime.timeInMillis < now.timeInMillis) {
                    calTime.set(Calendar.SECOND, 0)
                    calTime.set(Calendar.MILLISECOND, 0)
                    lockedTime = false
                    dateTime = calTime.timeInMillis
                    setDateTimeText()
                    Log.d("TIMEZONES","DateTime: $dateTime New date: ${Date(calTime.timeInMillis)}")
                } else {
                    // A current or future time re-locks to the clock and restarts the minute
                    // ticks. Any time on an earlier day is always below now, so only today can
                    // reach this branch.
                    dateTime = System.currentTimeMillis()
                    setDateTimeText()
                    lockedTime = true
                    startTimeUpdates()
                    Log.d("TIMEZONES","DateTo: $dateTime Use current time: ${Date(dateTime)}")
                }
            }, hour, minute, false)
            timePicker.show()
        }
        datePicker.show()
    }

    private fun setDateTimeText() {
        // Locale.US fixes the English month names and AM/PM markers. The time zone is the device
        // default.
        val dateFormat = SimpleDateFormat("MMMM dd, yyyy \u2022 hh:mm a", Locale.US)
        txtDateValue.text = dateFormat.format(Date(dateTime))
    }

    fun clickedSaveButton(view: View) {
        val apiClient = application as? AuthApiClient
        // Uses the same "gal" fallback as the quantity dialog, so the conversion matches the unit
        // shown to the user.
        val units = if (apiClient != null) apiClient.stsaPrefs.fuelUnits else "gal"
        // Volume is stored in liters
        val volume = if (units == "gal") {
            // 3.78541178 is liters per US gallon. For example, 10 gal is stored as about 37.854 L.
            volume!!.times(3.78541178f)
        } else {
            volume!!
        }
        // The leading 0 and a poi id of -1 are passed as given. The source string is
        // "android-refuels-" followed by versionName.
        val newRefuel = Refuel(
                0,
                vehicle.id,
                vehicle.description,
                vehicle.license_plate,
                price!!,
                volume,
                poiId?: -1,
                txtLocationValue.text.toString(),
                txtFuelValue.text.toString(),
                txtReceiptValue.text.toString(),
                txtOdometerValue.text.toString(),
                txtNotesValue.text.toString(),
                dateTime,
                "android-refuels-${versionName}")

        // Replaces the RESULT_CANCELED set in onCreate before finishing.
        setResult(Activity.RESULT_OK, Intent()
                .putExtra(RESULT_EXTRA_REFUEL, newRefuel))
        finish()
    }

    /**
     * Persisting the flag makes later forms open with the same expanded state in onResume.
     */
    fun clickedShowMore(view: View) {
        if (optionalExpanded) {
            collapseMoreViews()
        } else {
            expandMoreViews()
        }
        optionalExpanded = !optionalExpanded
        PrefsManager.get(this).optionsExpanded = optionalExpanded
    }

    /**
     * Passing false skips both the arrow animation and the auto-scroll.
     */
    private fun expandMoreViews(withAnimation: Boolean = true) {
        txtShowMore.text = getString(R.string.show_less)
        if (withAnimation) {
            imgShowMoreOrLess.animate().rotation(180f).start()
        } else {
            imgShowMoreOrLess.rotation = 180f
        }
        receiptLayout.visibility = View.VISIBLE
        odometerLayout.visibility = View.VISIBLE
        notesLayout.visibility = View.VISIBLE
        if (withAnimation) {
            // The 250 ms delay lets the newly visible rows lay out before the view scrolls to
            // maxScrollAmount.
            handler.postDelayed({
                runOnUiThread({
                    scrollView.smoothScrollTo(0, scrollView.maxScrollAmount);
                })
            }, 250)
        }
    }

    private fun collapseMoreViews() {
        txtShowMore.text = getString(R.string.show_more)
        // The arrow rotation always animates here, including when onResume applies the collapsed
        // state.
        imgShowMoreOrLess.animate().rotation(0f).start()
        receiptLayout.visibility = View.GONE
        odometerLayout.visibility = View.GONE
        notesLayout.visibility = View.GONE
    }

    /**
     * Moves a row from empty to filled: it hides the big label, shows the small label and the
     * value, tints the icon with colorAccent and hides the optional tag if one is given. The fuel,
     * price and quantity rows pass no optional tag. Every call arms the discard alert.
     */
    private fun setValueInViews(text: String?, label: TextView, smallLabel: TextView,
                                value: TextView, img: ImageView, optionalLabel: TextView? = null) {
        value.text = text
        label.visibility = View.GONE
        smallLabel.visibility = View.VISIBLE
        value.visibility = View.VISIBLE
        img.setColorFilter(colorAttr(R.attr.colorAccent))
        optionalLabel?.visibility = View.GONE
        showDiscardAlert = true
    }

    private fun verifySaveButton() {
        // Only fuel, price and quantity gate saving. The optional rows never affect it.
        btnSaveForm.isEnabled = areNotEmpty(txtFuelValue.text,
                txtPriceValue.text, txtQuantityValue.text)
    }

    /**
     * Returns true only if no argument is null or empty. An empty argument list returns true.
     */
    private fun areNotEmpty(vararg strings: CharSequence): Boolean {
        return !strings.any { TextUtils.isEmpty(it) }
    }

    /**
     * Routes the up arrow through onBackPressed so the discard check still applies.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home item takes the same path as the up arrow.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Cancel leaves the form untouched. Discard calls the default back handling, which
        // finishes the activity with the RESULT_CANCELED set in onCreate.
        if (showDiscardAlert) {
            alert {
                titleResource = R.string.discard_form_alert_title
                messageResource = R.string.discard_form_alert_message
                positiveButton(R.string.discard) {
                    super.onBackPressed()
                }
                negativeButton(R.string.cancel) {

                }
            }.show()
        } else {
            super.onBackPressed()
        }
    }

}
