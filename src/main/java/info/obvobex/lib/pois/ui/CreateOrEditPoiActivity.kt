package info.obvobex.lib.pois.ui

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min

fun List<LatLng>.bounds(): LatLngBounds? {
    // LatLngBounds.Builder.build fails with no points, so an empty list returns null instead.
    if (isEmpty()) {
        return null
    }
    var builder = LatLngBounds.Builder()
    for (latLng in this) {
        builder = builder.include(latLng)
    }
    return builder.build()
}

// Maps a diameter to a map zoom level, clamped to the range 1..21
fun diameterToZoom(diameter: Double): Float {
    val scaledDiameter = diameter/1000
    // Each doubling of the diameter lowers the zoom by one level; a 1000 m diameter gives zoom
    // 14.5 and 2000 m gives 13.5.
    val zoomLevel = 14.5 - ln(scaledDiameter) / ln(2.0)
    return min(21.0, max(1.0, zoomLevel)).toFloat()
}
