package info.obvobex.mapskit.model

import android.graphics.Bitmap
import com.google.android.gms.maps.model.LatLng

/**
 * How to draw a marker: position, title, icon, anchor (fractions of the icon) and flatness.
 */
class CommonMarkerOptions(
    val position: LatLng,
    val title: String,
    val icon: Bitmap?,
    val anchor: Pair<Float, Float>? = null,
    val flat: Boolean = false
)
