package info.obvobex.lib.pois.newpoi

import com.google.android.gms.maps.model.LatLng

import info.obvobex.lib.pois.models.Poi
import info.obvobex.lib.pois.models.PoiGroup
import info.obvobex.lib.pois.ui.bounds

/**
 * Polygon POIs take the center of their vertices' bounding box and a radius of 0; with no
 * vertices, the stored center is kept. Round POIs keep their own center and radius.
 */
fun NewPoiViewModel.PoiState.toPoi(poiGroup: PoiGroup?): Poi {
    val (center, radius) = if (isRound) (center to radius) else vertices.bounds()?.center?.let { it to 0.0 }
            ?: center to 0.0

    return Poi(
            localId = this.localId,
            serverId = this.id,
            name = this.name,
            latitude = center.latitude,
            longitude = center.longitude,
            radius = radius,
            isRound = isRound,
            localGroupId = poiGroup?.localId,
            serverGroupId = poiGroup?.serverId,
            corners = if (isRound) "" else vertices.serialize(),
            0.0,
            remoteId = this.remoteId.ifEmpty { null },
            contact = this.contact.trim(),
            useAsAddress = false,
            customFields = customFields
    )
}

/**
 * Each vertex is written longitude first, then latitude, separated by a space, with vertices
 * joined by commas, e.g. "2.5 41.3,2.6 41.4".
 */
private fun List<LatLng>.serialize() =  this.joinToString(",") { it -> "${it.longitude} ${it.latitude}" }
