@file:JvmName("PlainLocationKt")

package info.obvobex.locationrepository

import android.location.Location

/**
 * timeProcessed defaults to now, while timestamp keeps the fix time from Location.time.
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
 * timeProcessed, hasAccuracy and isFromMockProvider are not copied back to the Location.
 */
fun PlainLocation.toLocation(): Location {
    // Provider must be set at construction; the remaining fields are assigned afterward.
    val result = Location(provider)
    result.run {
        time = timestamp
        latitude = this@toLocation.latitude
        longitude = this@toLocation.longitude
        altitude = this@toLocation.altitude
        // Setting accuracy marks the Location as having accuracy even when hasAccuracy was false.
        accuracy = this@toLocation.accuracy.toFloat()
        bearing = this@toLocation.bearing.toFloat()
        speed = this@toLocation.speed.toFloat()
        elapsedRealtimeNanos = this@toLocation.elapsedRealtimeNanos
    }
    return result
}
