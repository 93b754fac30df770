package info.obvobex.fuelapp

import android.location.Location
import android.location.LocationManager
import info.obvobex.locationrepository.LocationCallback
import info.obvobex.locationrepository.PlainLocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The picker's live location (job 7): the app's location repository hands on the host's GPS fixes
 * and, smoothed by the Kalman filter, an estimate that weighs each new fix against the track, until
 * the updates are removed.
 */
class LocationUpdatesTest : AppTest() {

    @Test
    fun gpsFixesAreFilteredUntilUpdatesAreRemoved() {
        val received = mutableListOf<PlainLocation>()
        val callback = object : LocationCallback {
            override fun onLocationChanged(location: PlainLocation) { received += location }
        }
        val locationManager = shadowOf(app.getSystemService(LocationManager::class.java))
        fun fix(latitude: Double) {
            Thread.sleep(5)
            locationManager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                this.latitude = latitude; longitude = -100.0; accuracy = 10f; time = System.currentTimeMillis()
            })
            ShadowLooper.idleMainLooper()
        }
        app.locationRepository.requestLocationUpdates(0, 0, callback)
        fix(25.0)
        fix(25.0002)
        val filtered = received.filter { it.provider == "kalman" }.map { it.latitude }
        assertEquals(listOf(LocationManager.GPS_PROVIDER, "kalman"), received.take(2).map { it.provider })
        assertEquals(2, filtered.size)
        assertEquals(25.0, filtered[0], 1e-9)
        // Two fixes of equal accuracy: the estimate moves toward the new one without reaching it.
        assertTrue(filtered[1] > 25.00005 && filtered[1] < 25.0002)

        app.locationRepository.removeLocationUpdates(callback)
        fix(25.0004)
        assertEquals(4, received.size)
    }
}
