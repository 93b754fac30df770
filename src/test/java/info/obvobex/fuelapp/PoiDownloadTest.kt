package info.obvobex.fuelapp

import info.obvobex.fuelapp.db.RoomDB
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

/**
 * Opening the vehicle list starts the POI download, which stores the active POI groups and
 * every POI page by page, and on a later start fetches only what changed since the last run.
 */
class PoiDownloadTest : AppTest() {

    @Test
    fun vehicleListDownloadsPoisPageByPageThenOnlyChanges() {
        // Change dates are in seconds. 100 s back makes them older than the first run.
        val old = System.currentTimeMillis() / 1000 - 100
        server.addPoiGroup(10, "Gas stations", "#2196F3", false).changed = old
        // Group 11 is deactivated, so it is never stored. The 1500 POIs below make pages of 1000
        // and 500.
        server.addPoiGroup(11, "Closed stations", "#9E9E9E", true).changed = old
        // More than the worker's page size of 1000, so a second (short) page is needed.
        for (id in 1L..1500L) server.addPoi(id, "Station $id", 25.0 + id / 10000.0, -100.0, 100.0, "", 10).changed = old
        signedIn()
        val db = RoomDB.getInstance(app)
        val groupIds = { offMain { db.poiGroupDao().getPoiGroups().map { it.id } } }

        Robolectric.buildActivity(MainActivity::class.java).setup()
        // A nonzero poisChangedDate marks the run as finished. Waiting on it too keeps the second
        // run from starting first.
        waitUntil { offMain { db.poiDao().count() } == 1500 && app.poisChangedDate != 0L }
        assertEquals(listOf(10L), groupIds())

        // Changes on the server: group 10 deactivated, group 12 and POI 1501 new; POI 1 renamed
        // without a change date after the last run, so a changes-only download leaves it as stored.
        server.poiGroups.first { it.id == 10L }.apply { deactivated = true; changed = System.currentTimeMillis() / 1000 }
        // Group 10's change date was set to now just above, so the next run picks up its
        // deactivation.
        server.addPoiGroup(12, "New stations", "#4CAF50", false)
        server.addPoi(1501, "Station 1501", 25.2, -100.0, 100.0, "", 12)
        // POI 1 is replaced rather than edited so that it keeps the old change date.
        server.pois.removeIf { it.id == 1L }
        server.addPoi(1, "Renamed", 25.0, -100.0, 100.0, "", 10).changed = old

        // A second start of the list runs the changes-only download.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil { offMain { db.poiDao().getPoiById(1501) } != null && groupIds() == listOf(12L) }
        // 1500 + 1: POI 1501 is added, and group 10's POIs stay even though the group was
        // deactivated.
        assertEquals(1501, offMain { db.poiDao().count() })
        // The old name stays, because only rows changed since the last run are fetched.
        assertEquals("Station 1", offMain { db.poiDao().getPoiById(1)!!.name })
    }
}
