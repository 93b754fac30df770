package info.obvobex.mapskit.model

/**
 * A marker drawn on a map.
 */
interface CommonMarker {
    fun remove()
}
