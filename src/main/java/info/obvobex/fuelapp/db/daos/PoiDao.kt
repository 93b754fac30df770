/*
 * Room access to the pois table: a bulk insert that replaces rows on a primary-key conflict,
 * deletes, counts, and lookups by id, by group, by name pattern or by stored bounding box. Every
 * location query compares against the four bounds columns saved with each row, which
 * Poi.calculateBounds fills, not against latitude, longitude or radius.
 */
package info.obvobex.fuelapp.db.daos

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import info.obvobex.fuelapp.db.entities.Poi

@Dao
interface PoiDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(pois: List<Poi>)

    @Delete
    fun delete(pois: List<Poi>)

    @Query("DELETE FROM pois")
    fun deleteAllPois()

    @Query("SELECT * FROM pois WHERE id = :id")
    fun getPoiById(id: Long): Poi?

    @Query("""
        SELECT * FROM pois 
        WHERE southWestLatitude <= :latitude 
        AND northEastLatitude >= :latitude 
        AND southWestLongitude <= :longitude 
        AND northEastLongitude >= :longitude
    """)
    /**
     * Returns pois whose stored box contains the point. The comparisons are inclusive, so a point
     * lying exactly on a box edge matches.
     */
    fun getPoisWhichBoundsContainLocation(latitude: Double, longitude: Double):  List<Poi>

    @Query("""
        SELECT * FROM pois 
        WHERE (id IN (:poiIds) OR group_id IN (:groupIds))
        AND southWestLatitude <= :latitude 
        AND northEastLatitude >= :latitude 
        AND southWestLongitude <= :longitude 
        AND northEastLongitude >= :longitude
    """)
    /**
     * A row passes the id filter if either its id or its group_id is listed. The containment test
     * then applies to rows matched either way.
     */
    fun getPoisContainingLocationByIdsOrGroupIds(latitude: Double, longitude: Double, poiIds: List<Long>, groupIds: List<Long>):  List<Poi>

    /**
     * Unlike the two queries above, this returns pois whose whole stored box lies inside the given
     * box.
     */
    @Query("SELECT * FROM pois WHERE southWestLatitude >= :swLat AND southWestLongitude >= :swLng AND northEastLatitude <= :neLat AND northEastLongitude <= :neLng")
    fun getPoisInsideBounds(swLat: Double, swLng: Double, neLat: Double, neLng: Double): List<Poi>

    /**
     * Matching follows the caller's hint, so any % wildcards must already be in it. At most 10
     * rows come back, in no set order.
     */
    @Query("SELECT * FROM pois WHERE name LIKE :hint LIMIT 10")
    fun getPoisByHint(hint: String): List<Poi>

    @Query("SELECT * FROM pois WHERE id IN (:poiIds)")
    fun getPoisFromIds(poiIds: List<Long>): List<Poi>

    @Query("SELECT * FROM pois WHERE group_id IN (:poiGroupIds)")
    fun getPoisFromGroup(poiGroupIds: List<Long>): List<Poi>

    @Query("SELECT COUNT(*) FROM pois")
    fun count(): Int
}
