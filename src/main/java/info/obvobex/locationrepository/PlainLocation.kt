/*
 * Holds a parcelable snapshot of an Android Location plus the time it was processed, and converts
 * between the two with toPlainLocation and toLocation. distanceTo reuses LocationUtils for the
 * ellipsoidal distance.
 */
package info.obvobex.locationrepository

import android.location.Location
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Plain, parcelable copy of `android.location.Location`.
 *
 * The conversion from `Location` to [PlainLocation] can be done with the extensions functions [toPlainLocation] and [toLocation]
 */
@Parcelize
data class PlainLocation(
    // required by the `Location` constructor
    val provider: String,
    val timeProcessed: Long,
    var timestamp: Long,

    val latitude: Double,
    val longitude: Double,
    val altitude: Double = 100.0,
    val hasAccuracy: Boolean = true,
    val accuracy: Double = 10.0,
    val bearing: Double = 0.0,
    val speed: Double = 0.0,
    val elapsedRealtimeNanos: Long,
    val isFromMockProvider: Boolean = false
) : Parcelable {

    /**
     * Distance in meters to [otherLocation] on the ellipsoid.
     */
    fun distanceTo(otherLocation: PlainLocation): Float {
        // Uses only latitude and longitude, so altitude has no effect; the bearings computed
        // alongside are discarded.
        return LocationUtils.computeDistanceAndBearing(latitude, longitude, otherLocation.latitude, otherLocation.longitude).distance
    }
}

/**
 * timeProcessed defaults to the wall-clock time of this call, separate from the fix time copied
 * into timestamp; the Float fields widen to Double.
 */
fun Location.toPlainLocation(timeProcessed: Long = System.currentTimeMillis()) = PlainLocation(
    provider,
    timeProcessed,
    time,
    latitude,
    longitude,
    altitude,
    hasAccuracy(),
    accuracy.toDouble(),
    bearing.toDouble(),
    speed.toDouble(),
    elapsedRealtimeNanos,
    isFromMockProvider
)

/**
 * timeProcessed, hasAccuracy and isFromMockProvider are not written to the result; accuracy,
 * bearing and speed narrow back to Float.
 */
fun PlainLocation.toLocation(): Location {
    val result = Location(provider)
    result.run {
        time = timestamp
        latitude = this@toLocation.latitude
        longitude = this@toLocation.longitude
        altitude = this@toLocation.altitude
        accuracy = this@toLocation.accuracy.toFloat()
        bearing = this@toLocation.bearing.toFloat()
        speed = this@toLocation.speed.toFloat()
        elapsedRealtimeNanos = this@toLocation.elapsedRealtimeNanos
    }
    return result
}
