@file:JvmName("PoiUtilsKt")

package info.obvobex.lib.pois.utils

import com.google.android.gms.maps.model.LatLng

/**
 * Converts to the module's own coordinate type used by the internal geometry helpers.
 */
internal fun LatLng.toInternal(): InternalLatLng {
    return InternalLatLng(latitude, longitude)
}
