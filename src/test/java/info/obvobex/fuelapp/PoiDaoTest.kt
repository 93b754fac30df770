package info.obvobex.fuelapp

import info.obvobex.fuelapp.db.RoomDB
import info.obvobex.fuelapp.db.entities.Poi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** The bounds query the gas station picker uses, on rows stored with bounds as the download stores them. */
class PoiDaoTest : AppTest() {

    @Test
    fun boundsQueryFindsPoisWhoseBoxHoldsThePoint() {
        val lat = 25.6866
        val lon = -100.3161
        // Round POIs have no corners. calculateBounds fills the box the query reads, as the
        // download does before storing.
        fun poi(id: Long, la: Double, lo: Double, radius: Double, corners: String = "") =
            Poi(id, "P$id", la, lo, radius, if (corners.isEmpty()) 1 else 0, 10, corners, 0.0, 0.0, 0.0, 0.0, 0.0)
                .apply { calculateBounds() }
        // 250 / 111 320 turns meters into degrees of latitude: 250 m is about 0.002246°. Locale.US
        // keeps "." as the decimal point in %f. POI 3's corners run from lat − 0.0005 to lat +
        // 0.0035, so they hold the point even though its center is 0.0015° north.
        offMain { RoomDB.getInstance(app).poiDao().insert(listOf(
            // Round, centered on the point.
            poi(1, lat, lon, 100.0),
            // Round, 250 m north with radius 100: its box (radius + 100 m) ends 50 m short of the point.
            poi(2, lat + 250 / 111_320.0, lon, 100.0),
            // Polygon around the point whose center lies ~170 m north: its box comes from the corners.
            poi(3, lat + 0.0015, lon, 0.0, String.format(java.util.Locale.US,
                "POLYGON((%1\$f %2\$f, %3\$f %2\$f, %3\$f %4\$f, %1\$f %4\$f, %1\$f %2\$f))",
                lon - 0.002, lat - 0.0005, lon + 0.002, lat + 0.0035)),
            // Far away.
            poi(4, lat + 0.05, lon + 0.05, 100.0)
        )) }

        val found = offMain { runBlocking { app.poiRepository.getPoisWhichBoundsContainLocation(lat, lon) } }
        // Sorted because the query promises no order.
        assertEquals(listOf(1L, 3L), found.map { it.localId }.sorted())
    }
}
