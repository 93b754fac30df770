/*
 * Room access to the refuels table: all rows, an insert returning the new row id, update, delete,
 * a count, and lookups by id or event_id. getByEventId yields a single Refuel or null, so when
 * several rows share an event_id only one is returned.
 */
package info.obvobex.fuelapp.db.daos

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import info.obvobex.fuelapp.db.entities.Refuel

@Dao
interface RefuelsDao {

    @Query("SELECT * FROM refuels")
    fun all(): List<Refuel>

    @Insert
    fun insert(refuel: Refuel): Long

    @Update
    fun update(vararg refuel: Refuel)

    @Delete
    fun delete(refuel: Refuel)

    @Query("SELECT * FROM refuels WHERE id = :id")
    fun getById(id: Long): Refuel?

    @Query("SELECT * FROM refuels WHERE event_id = :eventId")
    fun getByEventId(eventId: Long): Refuel?

    @Query("SELECT COUNT(*) FROM refuels")
    fun count(): Int
}
