/*
 * Extension helpers open the refuel form the way a user does and drive its rows, dialogs and
 * pickers; the tests of the form follow them. A test signs in first, then vehicleList waits for
 * the server's vehicles, and openForm clicks a row and builds RefuelFormActivity from the intent
 * that MainActivity started for a result. enter, pickFuel and pickDateTime open a row's dialog,
 * set a value and confirm it, idling the main looper so the posted UI work runs. save checks that
 * the form finished with RESULT_OK and returns the Refuel it handed back; saveTo also delivers
 * that result to MainActivity.
 */
package info.obvobex.fuelapp

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import info.obvobex.fuelapp.model.Vehicle
import info.obvobex.lib.refuels.models.Refuel
import info.obvobex.lib.refuels.ui.RefuelFormActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Calendar
import java.util.GregorianCalendar

/** The vehicle list, once the server's vehicles show. */
fun AppTest.vehicleList(): MainActivity {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // The adapter is set only once the vehicles have arrived.
    waitUntil { main.findViewById<ListView>(R.id.listView).adapter != null }
    return main
}

/** Opens the refuel form as a user does: the list's row of [vehicle]. */
fun MainActivity.openForm(vehicle: String = "Truck"): RefuelFormActivity {
    val list = findViewById<ListView>(R.id.listView)
    // Takes the first row whose vehicle description equals the given name, and throws if there is
    // none.
    val pos = (0 until list.adapter.count).first { (list.adapter.getItem(it) as Vehicle).description == vehicle }
    list.performItemClick(list.adapter.getView(pos, null, list), pos, pos.toLong())
    // Robolectric records started activities instead of launching them, so the form is built here
    // from the captured intent, which keeps the extras MainActivity put in it.
    val intent = shadowOf(this).nextStartedActivityForResult.intent
    return Robolectric.buildActivity(RefuelFormActivity::class.java, intent).setup().get()
}

/**
 * Runs every task posted to the main looper that is due now, without moving the clock.
 */
fun runMainLooper() = shadowOf(Looper.getMainLooper()).idle()

fun Activity.shownText(id: Int) = findViewById<TextView>(id).text.toString()

/** The form row holding the value view [valueId]. */
fun Activity.rowOf(valueId: Int) = findViewById<View>(valueId).parent as View

fun RefuelFormActivity.pickFuel(optionId: Int) {
    rowOf(R.id.txtFuelValue).performClick()
    // Clicking the fuel row shows a dialog, and the option is looked up in the newest dialog.
    ShadowDialog.getLatestDialog().findViewById<View>(optionId).performClick()
}

/** Types [value] in the dialog that the row of [valueId] opens and saves it; returns the dialog's view. */
fun RefuelFormActivity.enter(valueId: Int, value: String): View {
    rowOf(valueId).performClick()
    // The dialog fragment is added through a transaction, so the looper is idled before the
    // fragment is looked up.
    runMainLooper()
    // The newest DialogFragment is the one the click just opened.
    val view = supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().requireView()
    view.findViewById<EditText>(R.id.edtValue).setText(value)
    view.findViewById<View>(R.id.btnSave).performClick()
    // Idles again so the row shows the saved value before the caller reads it.
    runMainLooper()
    return view
}

/**
 * The defaults make a complete form (diesel, price 40, quantity 10), which are the three values
 * the first test shows are needed to enable Save.
 */
fun RefuelFormActivity.fill(fuel: Int = R.id.txtDiesel, price: String = "40", quantity: String = "10") {
    pickFuel(fuel)
    enter(R.id.txtPriceValue, price)
    enter(R.id.txtQuantityValue, quantity)
}

/** Saves the form; returns the refuel it hands back. */
fun RefuelFormActivity.save(): Refuel {
    findViewById<View>(R.id.btnSaveForm).performClick()
    assertTrue(isFinishing)
    assertEquals(Activity.RESULT_OK, shadowOf(this).resultCode)
    // The refuel comes back as a Parcelable extra under RESULT_EXTRA_REFUEL, and the non-null
    // assertion fails the test if it is missing.
    return shadowOf(this).resultIntent.getParcelableExtra(RefuelFormActivity.RESULT_EXTRA_REFUEL)!!
}

/** Saves the form and hands its result to the vehicle list, as Android does when the form ends. */
fun RefuelFormActivity.saveTo(main: MainActivity): Refuel = save().also {
    // intent is the form's own start intent, which Robolectric matches to the
    // startActivityForResult call recorded on main, so main's result handler runs with the form's
    // result code and data.
    shadowOf(main).receiveResult(intent, shadowOf(this).resultCode, shadowOf(this).resultIntent)
}

/** Picks a date and then a time in the pickers that the date row opens. */
fun RefuelFormActivity.pickDateTime(year: Int, month: Int, day: Int, hour: Int, minute: Int) {
    rowOf(R.id.txtDateValue).performClick()
    (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
        // Months are zero-based, as in Calendar.
        updateDate(year, month, day)
        getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }
    // The time picker opens only after the date dialog's confirmation has been processed.
    runMainLooper()
    (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
        updateTime(hour, minute)
        getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }
    runMainLooper()
}

/** The form of [openForm] under a controller of its own, to take it through its life. */
fun AppTest.formController() = Robolectric.buildActivity(RefuelFormActivity::class.java, vehicleList().openForm().intent).setup()

/** Opens "show more" (receipt, odometer, notes) unless the form already shows it. */
fun RefuelFormActivity.showMore() {
    // Clicks only when the odometer row is hidden, because the show-more state carries over to
    // later forms, as the show-more test shows.
    if (findViewById<View>(R.id.odometerLayout).visibility != View.VISIBLE) rowOf(R.id.txtShowMore).performClick()
}

/** The refuel form, opened from a vehicle of the list. */
class RefuelFormActivityTest : AppTest() {

    @Test
    fun formFromVehicleSavesOnlyWithFuelPriceAndQuantity() {
        signedIn()
        val form = vehicleList().openForm("Van")
        assertEquals("Van", form.shownText(R.id.txtVehicleName))
        val save = form.findViewById<View>(R.id.btnSaveForm)
        // Save stays disabled until fuel, price and quantity are all set.
        assertFalse(save.isEnabled)
        form.pickFuel(R.id.txtDieselPremium)
        assertEquals("Premium diesel", form.shownText(R.id.txtFuelValue))
        form.enter(R.id.txtPriceValue, "40")
        assertFalse(save.isEnabled)
        form.enter(R.id.txtQuantityValue, "10")
        assertTrue(save.isEnabled)
        val refuel = form.save()
        // The van is vehicle 2, and the saved total equals the price entered, 40.
        assertEquals(2L, refuel.vehicle_id)
        assertEquals("Premium diesel", refuel.fuelType)
        assertEquals(40f, refuel.total)
    }

    @Test
    fun priceTakesCurrencyFromPreferencesRoundedUpToTheCent() {
        server.currencySymbol = "€"
        signedIn()
        val form = vehicleList().openForm()
        val dialog = form.enter(R.id.txtPriceValue, "1.1")
        assertEquals("€", dialog.findViewById<TextView>(R.id.txtCurrencySymbol).text.toString())
        // "1.1" is shown with two decimals after the currency symbol taken from the server's
        // preferences.
        assertEquals("€ 1.10", form.shownText(R.id.txtPriceValue))
        form.fill(price = "12.341")
        // 12.341 is rounded up to 12.35, and the saved total carries the rounded value.
        assertEquals("€ 12.35", form.shownText(R.id.txtPriceValue))
        assertEquals(12.35f, form.save().total)
    }

    @Test
    fun quantityInGallonsOrLitersByPreferences() {
        signedIn()
        val inGallons = vehicleList().openForm()
        val dialog = inGallons.enter(R.id.txtQuantityValue, "10")
        // With the default server preferences, the dialog asks for gallons.
        assertEquals("Enter the quantity in gallons", dialog.findViewById<TextView>(R.id.txtFormMessage).text.toString())
        assertEquals("10 gallons", inGallons.shownText(R.id.txtQuantityValue))

        server.fuelUnits = "l"
        // Signing in again fetches the preferences once more, and they now say liters.
        signedIn()
        val inLiters = vehicleList().openForm()
        inLiters.fill(quantity = "10")
        assertEquals("10 liters", inLiters.shownText(R.id.txtQuantityValue))
        assertEquals(10f, inLiters.save().liters)
    }

    @Test
    fun showMoreKeepsItsStateAndOdometerIsInMilesOnlyForVehiclesThePreferencesList() {
        // Only vehicle 2, the van, is listed for miles.
        server.milesOdometerIds = listOf(2L)
        signedIn()
        val main = vehicleList()
        val van = main.openForm("Van")
        val more = listOf(R.id.receiptLayout, R.id.odometerLayout, R.id.notesLayout)
        // The three extra rows start hidden.
        assertTrue(more.all { van.findViewById<View>(it).visibility == View.GONE })
        van.rowOf(R.id.txtShowMore).performClick()
        assertTrue(more.all { van.findViewById<View>(it).visibility == View.VISIBLE })
        van.enter(R.id.txtOdometerValue, "1234")
        assertEquals("1234 mi", van.shownText(R.id.txtOdometerValue))

        val truck = main.openForm("Truck")
        // The truck's form opens with them already shown, so the choice made in the van's form
        // carries over.
        assertTrue(more.all { truck.findViewById<View>(it).visibility == View.VISIBLE })
        truck.enter(R.id.txtOdometerValue, "1234")
        // The truck is not listed for miles, so its odometer is shown in kilometers.
        assertEquals("1234 kms", truck.shownText(R.id.txtOdometerValue))
    }

    @Test
    fun pickedPastDateAndTimeStopsTheClockAndIsSaved() {
        signedIn()
        val form = vehicleList().openForm()
        form.pickDateTime(2024, Calendar.MARCH, 5, 14, 30)
        // 14:30 is shown as 02:30 PM.
        assertEquals("March 05, 2024 \u2022 02:30 PM", form.shownText(R.id.txtDateValue))
        // Two minutes of main-looper time pass, and the picked time stays instead of moving on
        // with the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        assertEquals("March 05, 2024 \u2022 02:30 PM", form.shownText(R.id.txtDateValue))
        form.fill()
        // The saved timestamp is that local time in milliseconds.
        assertEquals(GregorianCalendar(2024, Calendar.MARCH, 5, 14, 30).timeInMillis, form.save().timestamp)
    }

    @Test
    fun pickedPastTimeStaysWhenTheFormIsRecreated() {
        signedIn()
        val form = formController()
        form.get().pickDateTime(2024, Calendar.MARCH, 5, 14, 30)
        // recreate takes the form through saving and restoring its state.
        form.recreate()
        assertEquals("March 05, 2024 \u2022 02:30 PM", form.get().shownText(R.id.txtDateValue))
    }

    @Test
    fun closedFormStopsTheClock() {
        signedIn()
        val form = formController()
        form.pause().stop().destroy()
        // After destroy, the date text is blanked so that any later clock tick would show up.
        val date = form.get().findViewById<TextView>(R.id.txtDateValue).apply { text = "" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        // The text is still blank after two minutes, so nothing writes the date once the form is
        // gone.
        assertEquals("", date.text.toString())
    }

    @Test
    fun backLeavesAnEmptyFormButAsksBeforeDiscardingEnteredData() {
        signedIn()
        val main = vehicleList()
        val empty = main.openForm()
        empty.onBackPressed()
        // A form with nothing entered finishes on back without asking.
        assertTrue(empty.isFinishing)

        val form = main.openForm()
        form.pickFuel(R.id.txtGasRegular)
        // The toolbar's up arrow asks the same question that back does.
        shadowOf(form).clickMenuItem(android.R.id.home)
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Discard this refuel?", shadowOf(ask).title)
        // The negative button keeps the form open.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        runMainLooper()
        assertFalse(form.isFinishing)
        form.onBackPressed()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        runMainLooper()
        assertTrue(form.isFinishing)
        // Discarding ends with RESULT_CANCELED, so no refuel goes back to the list.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(form).resultCode)
    }
}
