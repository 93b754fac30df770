package info.obvobex.lib.pois.ui

import com.google.android.gms.maps.model.LatLng

/**
 * Joins points as "lng lat" pairs separated by commas, longitude first; null or empty input gives
 * an empty string.
 */
internal fun generateCornersString(points: List<LatLng>?): String {
    if (points == null || points.isEmpty()) {
        return ""
    }

    val polygonString: StringBuilder = StringBuilder()
    for (point in points) {
        polygonString.append(",")
        polygonString.append(point.longitude)
        polygonString.append(" ")
        polygonString.append(point.latitude)
    }
    // Each point writes a leading comma, so dropping the first character removes the one before
    // the first pair.
    return polygonString.toString().substring(1)
}

/**
 * Area in squared radius units, e.g. radius 10 gives about 314.16.
 */
internal fun calculateCircleArea(circularRadius: Int) = Math.PI * circularRadius * circularRadius
