package info.obvobex.lib.pois.utils

/**
 * The module's own coordinate pair, in degrees.
 */
internal data class InternalLatLng(val latitude: Double, val longitude: Double)
