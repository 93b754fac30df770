package info.obvobex.lib.pois.data

import com.google.android.gms.maps.model.LatLng
import info.obvobex.lib.pois.models.Poi
import info.obvobex.lib.pois.models.PoiImage

interface PoiRepository {

    // Insert POI and return row ID
    suspend fun insertPoi(poi: Poi): Long

    /**
     * Returns a Long, as insertPoi does.
     */
    suspend fun storePoi(poi: Poi): Long

    /**
     * Checks a position, name and group (by local or server ID) before a new POI is accepted.
     */
    suspend fun areParamsValidForNewPoi(
        latLng: LatLng,
        localId: Long,
        name: String,
        localGroupId: Long?,
        serverGroupId: Long?,
    ): Boolean

    suspend fun getPoiGroupLocalId(serverGroupId: Long?): Long

    // Return POIs whose name matches the hint
    suspend fun getPoisByHint(hint: String): List<Poi>

    fun isValidRemoteId(remoteId: String): Boolean

    // Retrieve a POI by local or server ID
    suspend fun getPoiByIds(localId: Long?, serverId: Long?): Poi?

    suspend fun getPoisFromServerIds(poiIds: ArrayList<Long>): List<Poi>

    // Get a list of all POIs which enclose a location
    suspend fun getPoisWhichBoundsContainLocation(latitude: Double, longitude: Double): List<Poi>

    // Get a list of specified POIs which enclose a location, or which are included in specified POI groups
    suspend fun getPoisContainingLocationByIdsOrGroupIds(latitude: Double, longitude: Double, poiIds: ArrayList<Long>, poiGroupIds: ArrayList<Long>): List<Poi>

    /**
     * Inserts only the images that are not stored yet.
     */
    suspend fun insertPoiImageIfNotExist(images: List<PoiImage>)
    suspend fun getImagesForPoi(localPoiId: Long): List<PoiImage>
}
