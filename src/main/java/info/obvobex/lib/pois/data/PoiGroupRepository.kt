/*
 * Declares storage for POI groups: upsert, lookup by local or server ID, and lists or a flow of
 * groups.
 */
package info.obvobex.lib.pois.data

import info.obvobex.lib.pois.models.PoiGroup
import kotlinx.coroutines.flow.Flow

interface PoiGroupRepository {

    suspend fun insertOrUpdatePoiGroup(poiGroup: PoiGroup): Long
    suspend fun getPoiGroup(localId: Long?, serverId: Long?): PoiGroup?
    fun poiGroupsFlow(): Flow<List<PoiGroup>>
    suspend fun getPoiGroups(): List<PoiGroup>
    suspend fun getPoiGroupsFromServerIds(serverIds: List<Long>): List<PoiGroup>
    /**
     * The default loads every group just to test for emptiness.
     */
    suspend fun hasGroups(): Boolean = getPoiGroups().isNotEmpty()
}
