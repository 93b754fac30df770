@file:JvmName("AppPoiRepositoryKt")

package info.obvobex.fuelapp.app

import info.obvobex.lib.pois.models.Poi
import info.obvobex.fuelapp.db.entities.Poi as PoiEntity

// App does not provide additional information
fun PoiEntity.toLibPoi(): Poi {
    // Both ids come from the one entity id; isRound equal to 1 means a round shape, and fields the
    // app does not store are filled with fixed defaults.
    return Poi(
        serverId = id,
        localId = id,
        name = name,
        latitude = latitude,
        longitude = longitude,
        radius = radius,
        isRound = (isRound == 1),
        localGroupId = groupID,
        serverGroupId = groupID,
        corners = corners,
        area = area,
        remoteId = null,
        contact = null,
        useAsAddress = false,
        customFields = mapOf()
    )
}
