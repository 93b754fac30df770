package info.obvobex.lib.pois.ui

import com.google.android.gms.maps.model.LatLng
import info.obvobex.lib.pois.models.Poi
import info.obvobex.lib.pois.utils.PoiUtils
import info.obvobex.locationrepository.PlainLocation

fun List<Poi>.byDistanceTo(latLng: LatLng): PoisWithDistanceLists {
    val mapped = this.map { poi ->
        PoiItem(
            poi = poi,
            distance = poi.distanceToLocation(latLng)
        )
    }
    // Pois the location lies inside have distance 0 and are ordered by area. All others are
    // ordered nearest first.
    val pair = mapped.partition { it.distance == 0 }
    return PoisWithDistanceLists(
        inside = pair.first.sortedBy { it.poi.area },
        outside = pair.second.sortedBy { it.distance }
    )
}

fun PlainLocation.toLatLng(): LatLng = LatLng(latitude, longitude)

/**
 * 0 is the "inside" marker that byDistanceTo splits on.
 */
fun Poi.distanceToLocation(location: LatLng): Int {
    return if (PoiUtils.isInRangeOfPoi(location, this)) {
        0
    } else {
        PoiUtils.shortestDistanceToGeofence(location, this)
    }
}
