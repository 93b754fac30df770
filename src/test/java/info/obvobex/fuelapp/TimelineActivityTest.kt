package info.obvobex.fuelapp

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import info.obvobex.fuelapp.adapters.TimelineItemAdapter
import info.obvobex.fuelapp.app.FuelApp
import info.obvobex.fuelapp.db.RoomDB
import info.obvobex.fuelapp.db.getAppDB
import info.obvobex.lib.refuels.models.Refuel
import info.obvobex.lib.refuels.ui.EntryActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import se.emilsjolander.stickylistheaders.StickyListHeadersListView
import info.obvobex.fuelapp.db.entities.Refuel as PendingRefuel

class TimelineActivityTest : AppTest() {

    private val day = 24 * 3600 * 1000L
    private val now = System.currentTimeMillis()
    private val fiveDaysAgo = FuelApp.setToMidnight(java.util.Calendar.getInstance()).timeInMillis - 5 * day

    /** Stores a refuel in the timeline's store, as the upload job does once the server accepts it. */
    private fun uploaded(vehicle: Long, name: String, plate: String, time: Long, fuel: String, station: String) =
        getAppDB(app).addRefuel(Refuel(0, vehicle, name, plate, 40f, 37.85412f, 100, station, fuel, "R-1",
            "12000 km", "full tank", time, "fuelapp"))

    private fun timeline(): TimelineActivity {
        signedIn()
        val timeline = Robolectric.buildActivity(TimelineActivity::class.java).setup().get()
        waitUntil { timeline.findViewById<View>(R.id.emptyLayout).visibility == View.VISIBLE || list(timeline).adapter != null }
        return timeline
    }

    private fun list(timeline: TimelineActivity) = timeline.findViewById<StickyListHeadersListView>(R.id.listView)

    private fun shown(timeline: TimelineActivity) =
        (list(timeline).adapter as TimelineItemAdapter).filteredItems.map { it.fuelType }

    @Test
    fun listsUploadedRefuelsOfTheLastYearNewestFirstUnderDateHeadersAndOpensDetails() {
        uploaded(2, "Van", "XYZ-789", fiveDaysAgo + 10 * 3600 * 1000, "Diesel", "Depot")
        uploaded(1, "Truck", "ABC-123", now, "Regular", "North Station")
        uploaded(2, "Van", "XYZ-789", fiveDaysAgo + 15 * 3600 * 1000, "Premium", "Depot")
        uploaded(1, "Truck", "ABC-123", now - 400 * day, "Old", "Depot")
        // Saved but not yet accepted by the server: not on the timeline.
        offMain { RoomDB.getInstance(app).refuelsDao().insert(PendingRefuel(0, 1, "Truck", "ABC-123", fuelType = "Pending", app = "fuelapp")) }

        val timeline = timeline()
        assertEquals(listOf("Regular", "Premium", "Diesel"), shown(timeline))
        assertEquals(3L, getAppDB(app).countRefuels())

        val adapter = list(timeline).adapter as TimelineItemAdapter
        val wrapped = list(timeline).wrappedList
        assertNotEquals(adapter.getHeaderId(0), adapter.getHeaderId(1))
        assertEquals(adapter.getHeaderId(1), adapter.getHeaderId(2))
        assertEquals(listOf("Today"), texts(adapter.getHeaderView(0, null, wrapped)))
        assertEquals(listOf("5 days ago"), texts(adapter.getHeaderView(1, null, wrapped)))
        val row = adapter.getView(0, null, wrapped)
        assertEquals(listOf("Truck", "ABC-123 • $ 40.0 • 10.0 gallons"), texts(row).take(2))

        wrapped.performItemClick(row, 0, 0)
        val details = shadowOf(timeline).nextStartedActivity
        assertEquals(EntryActivity::class.java.name, details.component!!.className)
        entryShowsValuesWithUnitsAndCurrency(details)
    }

    /** The details of the row opened above, in the server's units and currency. */
    private fun entryShowsValuesWithUnitsAndCurrency(details: Intent) {
        var entry = Robolectric.buildActivity(EntryActivity::class.java, details).setup().get()
        val date = SimpleDateFormat("dd/MMMM/yyyy", Locale.getDefault()).format(Date(now))
        assertTrue(texts(entry).containsAll(listOf("Regular", "$ 40.0", "10.0 gallons", "North Station", "R-1",
            "12000 km", "full tank")))
        assertTrue(texts(entry).any { it.endsWith(" • $date") })

        server.fuelUnits = "L"
        server.currencySymbol = "€"
        signedIn()
        entry = Robolectric.buildActivity(EntryActivity::class.java, details).setup().get()
        assertTrue(texts(entry).containsAll(listOf("€ 40.0", "37.85412 liters")))
    }

    @Test
    fun searchBoxFiltersByVehicleFuelOrStation() {
        uploaded(1, "Truck", "ABC-123", now, "Regular", "North Station")
        uploaded(2, "Van", "XYZ-789", now - day, "Diesel", "Depot")
        val timeline = timeline()
        val search = timeline.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView
        search.isIconified = false

        search.setQuery("van", false)
        waitUntil { shown(timeline) == listOf("Diesel") }
        search.setQuery("NORTH", false)
        waitUntil { shown(timeline) == listOf("Regular") }
        search.setQuery("diesel", false)
        waitUntil { shown(timeline) == listOf("Diesel") }
        search.setQuery("", false)
        waitUntil { shown(timeline) == listOf("Regular", "Diesel") }
    }

    @Test
    fun noRefuelsShowsEmptyStateWithAWayBack() {
        val timeline = timeline()
        assertEquals(View.GONE, timeline.findViewById<View>(R.id.swipeRefreshLayout).visibility)
        val back = timeline.findViewById<View>(R.id.emptyLayout)
        assertTrue(texts(back).contains(timeline.getString(R.string.no_refuels)))
        (back as ViewGroup).getChildAt(1).performClick()
        assertTrue(timeline.isFinishing)
    }
}
