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
 * The picker's live location: the app's location repository hands on the host's GPS fixes
 * and, smoothed by the Kalman filter, an estimate that weighs each new fix against the track, until
 * the updates are removed.
 */
class LocationUpdatesTest : AppTest() {

    private fun fix(latitude: Double, longitude: Double = -100.0) {
        Thread.sleep(5)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude; this.longitude = longitude; accuracy = 10f; time = System.currentTimeMillis()
        })
        ShadowLooper.idleMainLooper()
    }

    /** The filtered fixes sent from now on to a caller that asks for [minDistance]. */
    private fun filteredFixes(minDistance: Float = 0f) = mutableListOf<PlainLocation>().also { sent ->
        app.locationRepository.requestLocationUpdates(0, 0, object : LocationCallback {
            override fun onLocationChanged(location: PlainLocation) { if (location.provider == "kalman") sent += location }
        }, minDistance)
    }

    @Test
    fun gpsFixesAreFilteredUntilUpdatesAreRemoved() {
        val received = mutableListOf<PlainLocation>()
        val callback = object : LocationCallback {
            override fun onLocationChanged(location: PlainLocation) { received += location }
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

    @Test
    fun filteredFixIsSentOnceItIsMinDistanceFromTheLastSent() {
        val sent = filteredFixes(minDistance = 10f)
        fix(25.0)
        fix(25.0)
        fix(25.001)
        // The first is sent, the unmoved second held back, the third, some 110 m on, sent.
        assertEquals(2, sent.size)
        assertEquals(25.0, sent[0].latitude, 1e-9)
    }

    @Test
    fun longitudeIsTrustedLessAwayFromTheEquator() {
        val sent = filteredFixes()
        fix(60.0, 10.0)
        fix(60.0002, 10.0004)
        // Both steps are some 22 m; at 60° the same 10 m accuracy is twice as many degrees of
        // longitude as of latitude, so the estimate follows the longitude less.
        val moved = sent.last().let { (it.latitude - 60.0) / 0.0002 to (it.longitude - 10.0) / 0.0004 }
        assertTrue(moved.second < moved.first)
    }
}
