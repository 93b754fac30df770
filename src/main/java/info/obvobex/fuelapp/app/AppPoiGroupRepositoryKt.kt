@file:JvmName("AppPoiGroupRepositoryKt")

package info.obvobex.fuelapp.app

import info.obvobex.lib.pois.models.PoiGroup
import info.obvobex.fuelapp.db.entities.PoiGroup as PoiGroupEntity

/**
 * The entity has one id: the server id when present, else the local id.
 */
fun PoiGroup.toPoiGroupEntity(): PoiGroupEntity {
    return PoiGroupEntity(
        id = serverId ?: localId,
        name = name,
        color = color
    )
}

/**
 * Both localId and serverId take the single entity id, so they are always equal.
 */
fun PoiGroupEntity.toLibPoiGroup(): PoiGroup {
    return PoiGroup(
        localId = id,
        serverId = id,
        name = name,
        color = color
    )
}
