package info.obvobex.locationrepository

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
        // Only latitude and longitude are used; altitude does not affect the result.
        return LocationUtils.computeDistanceAndBearing(latitude, longitude, otherLocation.latitude, otherLocation.longitude).distance
    }
}
