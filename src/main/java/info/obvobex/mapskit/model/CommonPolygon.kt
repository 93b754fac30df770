package info.obvobex.mapskit.model

/**
 * A polygon drawn on a map.
 */
interface CommonPolygon {
    fun remove()
}
