package info.obvobex.mapskit

/**
 * Implemented by the Application to give the map type chosen for its maps.
 */
interface MapsKitModule {
    fun getMapType(): Int
}
