/*
 * Names the two geofence shapes, visible only inside this module.
 */
package info.obvobex.lib.pois.ui

internal enum class GeofenceType {
    CIRCULAR,
    POLYGONAL
}
