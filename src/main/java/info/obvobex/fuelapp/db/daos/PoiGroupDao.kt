/*
 * Room access to the poi_groups table: single and bulk inserts, update, delete, lookups, a count
 * and a live view of all rows.
 */
package info.obvobex.fuelapp.db.daos

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import info.obvobex.fuelapp.db.entities.PoiGroup
import kotlinx.coroutines.flow.Flow

@Dao
interface PoiGroupDao {
    /**
     * ABORT makes an id clash fail instead of overwriting. The returned Long is the new row id,
     * which for a PoiGroup with id 0 is the generated key. The list insert below replaces clashing
     * rows instead.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun insert(poiGroup:PoiGroup): Long

    @Update()
    fun update(vararg poiGroups: PoiGroup)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(poiGroups: List<PoiGroup>)

    @Delete
    fun delete(poiGroups: List<PoiGroup>)

    @Query("SELECT * FROM poi_groups")
    fun getPoiGroups(): List<PoiGroup>

    @Query("SELECT * FROM poi_groups WHERE id IN (:ids)")
    fun getPoiGroupsFromIds(ids: List<Long>): List<PoiGroup>

    @Query("SELECT * FROM poi_groups WHERE id = :groupID")
    fun getPoiGroup(groupID: Long): PoiGroup?

    @Query("DELETE FROM poi_groups")
    fun deleteAllPoiGroups()

    /**
     * The Flow emits the full list again each time Room sees the poi_groups table change.
     */
    @Query("SELECT * FROM poi_groups")
    fun getPoiGroupsAsFlow(): Flow<List<PoiGroup>>

    @Query("SELECT COUNT(*) FROM poi_groups")
    fun count(): Int
}
