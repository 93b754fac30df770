package info.obvobex.mapskit.factory

import com.google.android.gms.maps.model.PolygonOptions
import info.obvobex.mapskit.model.CommonMarker
import info.obvobex.mapskit.model.CommonMarkerOptions
import info.obvobex.mapskit.model.CommonPolygon
import info.obvobex.mapskit.model.CommonPolyline
import info.obvobex.mapskit.model.CommonPolylineOptions

/**
 * A map, whichever maps service draws it.
 */
interface Maps {
    fun addMarker(options: CommonMarkerOptions): CommonMarker?
    fun addPolygon(options: PolygonOptions): CommonPolygon
    fun addPolyline(options: CommonPolylineOptions): CommonPolyline
}
