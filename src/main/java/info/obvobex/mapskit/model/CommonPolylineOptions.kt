package info.obvobex.mapskit.model

import com.google.android.gms.maps.model.LatLng

/**
 * How to draw a polyline: its points, width and colour.
 */
class CommonPolylineOptions {
    val points = mutableListOf<LatLng>()
    var width = 0f
        private set
    var color = 0
        private set

    fun add(points: List<LatLng>) = apply { this.points.addAll(points) }

    fun width(width: Float) = apply { this.width = width }

    fun color(color: Int) = apply { this.color = color }
}
