/*
 * Follows a refuel from the form through the local store of refuels to the test server's list of
 * uploads and then into the timeline store. stored counts the locally stored rows, uploaded parses
 * the JSON bodies the server received, and timeline reads the timeline store. The network state is
 * switched through AppTest to hold uploads back and then release them.
 */
package info.obvobex.fuelapp

import android.widget.TextView
import info.obvobex.fuelapp.db.RoomDB
import info.obvobex.fuelapp.db.getAppDB
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Save on the form hands the refuel to the vehicle list, which stores it, says so, and has
 * RefuelsUploadWorker post it to the server; once accepted it joins the timeline store.
 */
class RefuelUploadTest : AppTest() {

    private fun stored() = offMain { RoomDB.getInstance(app).refuelsDao().count() }
    private fun uploaded() = server.refuels.map { JSONObject(it) }
    private fun timeline() = getAppDB(app).allRefuels()

    @Test
    fun savedRefuelIsStoredThenUploadedInLitersAndSecondsAndJoinsTimeline() {
        signedIn()
        val main = vehicleList()
        val form = main.openForm()
        form.fill(quantity = "10")
        form.showMore()
        form.enter(R.id.txtOdometerValue, "1234")
        val refuel = form.saveTo(main)
        runMainLooper()
        val message = main.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals(main.getString(R.string.success_save), message.text.toString())
        waitUntil { uploaded().isNotEmpty() && timeline().isNotEmpty() }
        // The row stored on save is still counted after the upload.
        assertEquals(1, stored())
        val sent = uploaded().single()
        assertEquals(1L, sent.getLong("vehicle_id"))
        assertEquals("Diesel", sent.getString("fuelType"))
        // 10 gallons at about 3.785 liters per gallon is sent as 37.854 liters.
        assertEquals(37.854, sent.getDouble("liters"), 0.001)
        // The server receives seconds, while the refuel holds milliseconds.
        assertEquals(refuel.timestamp / 1000, sent.getLong("timestamp"))
        assertEquals(1234L, sent.getLong("odometer"))
        // No station was picked, and that is sent as -1.
        assertEquals(-1L, sent.getLong("poi_id"))
        assertEquals(listOf("Truck" to refuel.timestamp), timeline().map { it.vehicle_name to it.timestamp })
    }

    @Test
    fun twoRefuelsSavedOfflineBothStayAndUploadOnceOnline() {
        // The network is present but not validated, so uploads wait.
        network(validated = false)
        signedIn()
        val main = vehicleList()
        main.openForm().apply { fill(price = "10") }.saveTo(main)
        main.openForm("Van").apply { fill(price = "20") }.saveTo(main)
        waitUntil { stored() == 2 }
        assertEquals(0, uploaded().size)
        network(validated = true)
        waitUntil { uploaded().size == 2 && timeline().size == 2 }
        // Each total goes with its vehicle: 10 with the truck (1) and 20 with the van (2).
        assertEquals(setOf(10.0 to 1L, 20.0 to 2L), uploaded().map { it.getDouble("total") to it.getLong("vehicle_id") }.toSet())
        assertEquals(2, stored())
    }
}
