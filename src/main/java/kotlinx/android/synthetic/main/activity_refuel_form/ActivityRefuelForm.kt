// Stands in for the views that the kotlin-android-extensions plugin (no longer made) generated
// for R.layout.activity_refuel_form: only the ones the importing activity uses.
package kotlinx.android.synthetic.main.activity_refuel_form

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import info.obvobex.lib.refuels.R

val Activity.txtVehicleName: TextView get() = findViewById(R.id.txtVehicleName)
val Activity.txtLicensePlate: TextView get() = findViewById(R.id.txtLicensePlate)
val Activity.imgVehiclePhoto: ImageView get() = findViewById(R.id.imgVehiclePhoto)
val Activity.txtDateValue: TextView get() = findViewById(R.id.txtDateValue)
val Activity.txtFuelLabel: TextView get() = findViewById(R.id.txtFuelLabel)
val Activity.txtFuelSmallLabel: TextView get() = findViewById(R.id.txtFuelSmallLabel)
val Activity.txtFuelValue: TextView get() = findViewById(R.id.txtFuelValue)
val Activity.imgFuelType: ImageView get() = findViewById(R.id.imgFuelType)
val Activity.txtPriceLabel: TextView get() = findViewById(R.id.txtPriceLabel)
val Activity.txtPriceSmallLabel: TextView get() = findViewById(R.id.txtPriceSmallLabel)
val Activity.txtPriceValue: TextView get() = findViewById(R.id.txtPriceValue)
val Activity.imgPrice: ImageView get() = findViewById(R.id.imgPrice)
val Activity.txtQuantityLabel: TextView get() = findViewById(R.id.txtQuantityLabel)
val Activity.txtQuantitySmallLabel: TextView get() = findViewById(R.id.txtQuantitySmallLabel)
val Activity.txtQuantityValue: TextView get() = findViewById(R.id.txtQuantityValue)
val Activity.imgQuantity: ImageView get() = findViewById(R.id.imgQuantity)
val Activity.txtLocationLabel: TextView get() = findViewById(R.id.txtLocationLabel)
val Activity.txtLocationSmallLabel: TextView get() = findViewById(R.id.txtLocationSmallLabel)
val Activity.txtLocationValue: TextView get() = findViewById(R.id.txtLocationValue)
val Activity.imgLocation: ImageView get() = findViewById(R.id.imgLocation)
val Activity.txtLocationOptional: TextView get() = findViewById(R.id.txtLocationOptional)
val Activity.txtReceiptLabel: TextView get() = findViewById(R.id.txtReceiptLabel)
val Activity.txtReceiptSmallLabel: TextView get() = findViewById(R.id.txtReceiptSmallLabel)
val Activity.txtReceiptValue: TextView get() = findViewById(R.id.txtReceiptValue)
val Activity.imgReceipt: ImageView get() = findViewById(R.id.imgReceipt)
val Activity.txtReceiptOptional: TextView get() = findViewById(R.id.txtReceiptOptional)
val Activity.txtOdometerLabel: TextView get() = findViewById(R.id.txtOdometerLabel)
val Activity.txtOdometerSmallLabel: TextView get() = findViewById(R.id.txtOdometerSmallLabel)
val Activity.txtOdometerValue: TextView get() = findViewById(R.id.txtOdometerValue)
val Activity.imgOdometer: ImageView get() = findViewById(R.id.imgOdometer)
val Activity.txtOdometerOptional: TextView get() = findViewById(R.id.txtOdometerOptional)
val Activity.txtNotesLabel: TextView get() = findViewById(R.id.txtNotesLabel)
val Activity.txtNotesSmallLabel: TextView get() = findViewById(R.id.txtNotesSmallLabel)
val Activity.txtNotesValue: TextView get() = findViewById(R.id.txtNotesValue)
val Activity.imgNotes: ImageView get() = findViewById(R.id.imgNotes)
val Activity.txtNotesOptional: TextView get() = findViewById(R.id.txtNotesOptional)
val Activity.txtShowMore: TextView get() = findViewById(R.id.txtShowMore)
val Activity.imgShowMoreOrLess: ImageView get() = findViewById(R.id.imgShowMoreOrLess)
val Activity.receiptLayout: View get() = findViewById(R.id.receiptLayout)
val Activity.odometerLayout: View get() = findViewById(R.id.odometerLayout)
val Activity.notesLayout: View get() = findViewById(R.id.notesLayout)
val Activity.scrollView: ScrollView get() = findViewById(R.id.scrollView)
val Activity.btnSaveForm: Button get() = findViewById(R.id.btnSaveForm)
