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
        roundPolygon = (isRound == 1),
        lMessageId = 0L,
        groupId = groupID,
        pointsData = corners,
        areaData = area,
        address = null,
        jsonSchemaData = null,
        isVisibleInList = true,
        attributesData = mapOf()
    )
}
