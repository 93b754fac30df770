package info.obvobex.mapskit.model

/**
 * A polyline drawn on a map.
 */
interface CommonPolyline {
    fun remove()
}
