/*
 * Room access for the refuels table: inserts abort on a key conflict and return the new row id,
 * updates and deletes match by primary key, and reads return all rows, a count, one row by id, or
 * the newest row for an event.
 */
package info.obvobex.lib.refuels.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import info.obvobex.lib.refuels.models.Refuel

@Dao
interface RefuelsDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun insert(refuel: Refuel): Long

    @Update
    fun update(vararg refuel: Refuel)

    @Delete
    fun delete(refuel: Refuel)

    @Query("SELECT * FROM refuels")
    fun all(): List<Refuel>

    /**
     * When several rows share the event, ordering by date_ descending with LIMIT 1 keeps the
     * latest one.
     */
    @Query("SELECT * FROM refuels WHERE event_id=:eventId ORDER BY date_ DESC LIMIT 1")
    fun getByEventId(eventId: Long): Refuel

    @Query("SELECT COUNT(*) FROM refuels")
    fun count(): Int

    @Query("SELECT * FROM refuels WHERE id=:id")
    fun getById(id: Long): Refuel
}
