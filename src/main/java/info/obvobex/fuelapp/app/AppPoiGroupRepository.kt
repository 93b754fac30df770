/*
 * Adapts PoiGroupDao to the library's PoiGroupRepository, converting each entity to a library
 * PoiGroup and back. The entity has a single id, which stands for both the local id and the server
 * id.
 */
package info.obvobex.fuelapp.app

import info.obvobex.fuelapp.db.daos.PoiGroupDao
import info.obvobex.fuelapp.db.entities.PoiGroup as PoiGroupEntity
import info.obvobex.lib.pois.data.PoiGroupRepository
import info.obvobex.lib.pois.models.PoiGroup
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class AppPoiGroupRepository(
    private val poiGroupDao: PoiGroupDao
) : PoiGroupRepository {

    override fun poiGroupsFlow(): Flow<List<PoiGroup>> {
        return poiGroupDao.getPoiGroupsAsFlow().map {
            it.map { poiGroup -> poiGroup.toLibPoiGroup() }
        }
    }

    override suspend fun getPoiGroups(): List<PoiGroup> {
        return poiGroupDao.getPoiGroups().map { it.toLibPoiGroup() }
    }

    override suspend fun getPoiGroupsFromServerIds(serverIds: List<Long>): List<PoiGroup> {
        return poiGroupDao.getPoiGroupsFromIds(serverIds).map { it.toLibPoiGroup() }
    }

    /**
     * localId is ignored: a null serverId returns null without querying the DAO.
     */
    override suspend fun getPoiGroup(localId: Long?, serverId: Long?): PoiGroup? {
        return serverId?.let { poiGroupDao.getPoiGroup(it)?.toLibPoiGroup() }
    }

    override suspend fun insertOrUpdatePoiGroup(poiGroup: PoiGroup): Long {
        return poiGroupDao.insert(poiGroup.toPoiGroupEntity())
    }
}

/**
 * Prefers serverId for the entity id; for example, serverId null and localId 7 give id 7.
 */
fun PoiGroup.toPoiGroupEntity(): PoiGroupEntity {
    return PoiGroupEntity(
        id = serverId ?: localId,
        name = name,
        color = color
    )
}

/**
 * Copies the single entity id into both localId and serverId.
 */
fun PoiGroupEntity.toLibPoiGroup(): PoiGroup {
    return PoiGroup(
        localId = id,
        serverId = id,
        name = name,
        color = color
    )
}
