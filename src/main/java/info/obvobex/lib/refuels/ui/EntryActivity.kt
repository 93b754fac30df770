/*
 * Shows one refuel record passed in through the launching intent, with an optional vehicle header
 * above it. onCreate reads the Refuel and Vehicle extras, hands the vehicle to VehicleUiHelper,
 * and fills each value view through the populate helpers. Price and volume formatting read the
 * currency symbol and fuel units from the application when it implements AuthApiClient; otherwise
 * they fall back to "$" and gallons.
 */
package info.obvobex.lib.refuels.ui

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import info.obvobex.lib.auth.AuthApiClient
import info.obvobex.lib.refuels.R
import info.obvobex.lib.refuels.models.Refuel
import info.obvobex.lib.refuels.models.Vehicle
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EntryActivity : AppCompatActivity() {


	companion object {
		const val EXTRA_REFUEL = "extra_refuel"
		const val EXTRA_VEHICLE = "extra_vehicle"
	}


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_entry)

		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.title = getString(R.string.refuel_entry)

		val extras = intent?.extras
		if (extras != null) {
			// A Refuel extra is required whenever extras exist, because the cast to the non-null
			// type fails if it is absent; the vehicle is optional.
			val refuel = extras[EXTRA_REFUEL] as Refuel
			val vehicle = extras[EXTRA_VEHICLE] as Vehicle?

			if (vehicle != null) {
				VehicleUiHelper.populateView(this, findViewById(R.id.txtVehicleName),
					findViewById(R.id.txtLicensePlate),
					findViewById(R.id.imgVehiclePhoto),
					vehicle)
			}
			else {
				// With no vehicle, the whole header row is hidden instead of being left empty.
				findViewById<RelativeLayout>(R.id.vehicleLayout).visibility = View.GONE
			}

			populateDate(refuel.timestamp)
			populateVolume(refuel.liters)
			populatePrice(refuel.total)

			findViewById<TextView>(R.id.txtFuelValue).text = refuel.fuelType

			// Blank optional fields are skipped, so their views keep whatever text the layout
			// gives them.
			if (refuel.gasStationName.isNotBlank()) {
				findViewById<TextView>(R.id.txtLocationValue).text = refuel.gasStationName
			}

			if (refuel.receiptId.isNotBlank()) {
				findViewById<TextView>(R.id.txtReceiptValue).text = refuel.receiptId
			}

			if (refuel.odometer.isNotBlank()) {
				findViewById<TextView>(R.id.txtOdometerValue).text = refuel.odometer
			}

			if (refuel.notes.isNotBlank()) {
				findViewById<TextView>(R.id.txtNotesValue).text = refuel.notes
			}
		}
	}


	private fun populatePrice(total: Float) {
		val txtPriceValue = findViewById<TextView>(R.id.txtPriceValue)

		val application = application
		txtPriceValue.text = if (application is AuthApiClient) {
			// The Float is printed as is, without rounding, so a total of 12.5 shows as the
			// symbol, a space and "12.5".
			application.stsaPrefs.currencySymbol + " " + total
		}
		else {
			"$ $total"
		}
	}


	private fun populateVolume(liters: Float) {
		val application = application
		val units = if (application is AuthApiClient) {
			application.stsaPrefs.fuelUnits
		}
		else {
			"gal"
		}

		var quantity = liters
		// Only the exact unit "gal" converts; any other value shows the stored liters unconverted.
		// For example, 40 liters gives 10.566888, which becomes 10566 after scaling and
		// truncation, and then 10.566.
		val quantityUnits = if (units == "gal") {
			// liters to gallons, truncated to three decimals
			quantity = ((liters * 0.2641720523581484).toFloat() * 1000f).toInt() / 1000f
			getString(R.string.gallons)
		}
		else {
			getString(R.string.liters)
		}

		findViewById<TextView>(R.id.txtQuantityValue).text = "$quantity $quantityUnits"
	}


	private fun populateDate(timestamp: Long) {
		val date = Date(timestamp)
		// "hh:mma" is 12-hour time with an AM/PM marker; the date part spells out the month name
		// in the device locale and time zone.
		val timeFormat = SimpleDateFormat("hh:mma", Locale.getDefault())
		val dateFormat = SimpleDateFormat("dd/MMMM/yyyy", Locale.getDefault())

		findViewById<TextView>(R.id.txtDateTimeValue).text = timeFormat.format(date) + " \u2022 " + dateFormat.format(date)
	}


	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// The action bar's up arrow, enabled in onCreate, behaves the same as the back button.
		if (item.itemId == android.R.id.home) {
			onBackPressed()
			return true
		}

		return super.onOptionsItemSelected(item)
	}
}
