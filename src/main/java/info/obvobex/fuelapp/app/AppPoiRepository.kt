/*
 * Bridges PoiDao to the library's PoiRepository. Hint search and location-bounds lookups query the
 * DAO, and toLibPoi converts each PoiEntity row into a library Poi.
 */
package info.obvobex.fuelapp.app

import com.google.android.gms.maps.model.LatLng
import info.obvobex.fuelapp.db.daos.PoiDao
import info.obvobex.fuelapp.db.entities.Poi as PoiEntity
import info.obvobex.lib.pois.data.PoiRepository
import info.obvobex.lib.pois.models.Poi
import info.obvobex.lib.pois.models.PoiImage

class AppPoiRepository(
    private val poiDao: PoiDao
) : PoiRepository {

    override suspend fun areParamsValidForNewPoi(
        latLng: LatLng,
        localId: Long,
        name: String,
        localGroupId: Long?,
        serverGroupId: Long?
    ): Boolean {
        TODO("Not yet implemented")
    }

    override suspend fun getImagesForPoi(localPoiId: Long): List<PoiImage> {
        TODO("Not yet implemented")
    }

    override suspend fun getPoiByIds(localId: Long?, serverId: Long?): Poi? {
        TODO("Not yet implemented")
    }

    override suspend fun getPoiGroupLocalId(serverGroupId: Long?): Long {
        TODO("Not yet implemented")
    }

    /**
     * Wraps the hint in percent signs before passing it to the DAO; for example, "fuel" becomes
     * "%fuel%".
     */
    override suspend fun getPoisByHint(hint: String): List<Poi> {
        return poiDao.getPoisByHint("%$hint%").map { it.toLibPoi() }
    }

    override suspend fun getPoisContainingLocationByIdsOrGroupIds(
        latitude: Double,
        longitude: Double,
        poiIds: ArrayList<Long>,
        poiGroupIds: ArrayList<Long>
    ): List<Poi> {
        TODO("Not yet implemented")
    }

    override suspend fun getPoisFromServerIds(poiIds: ArrayList<Long>): List<Poi> {
        TODO("Not yet implemented")
    }

    override suspend fun getPoisWhichBoundsContainLocation(
        latitude: Double,
        longitude: Double
    ): List<Poi> {
        // Which POIs count as containing the point is decided entirely by the DAO query.
        return poiDao.getPoisWhichBoundsContainLocation(latitude, longitude).map { it.toLibPoi() }
    }

    override suspend fun insertPoi(poi: Poi): Long {
        TODO("Not yet implemented")
    }

    override suspend fun insertPoiImageIfNotExist(images: List<PoiImage>) {
        TODO("Not yet implemented")
    }

    override fun isValidRemoteId(remoteId: String): Boolean {
        TODO("Not yet implemented")
    }

    override suspend fun storePoi(poi: Poi): Long {
        TODO("Not yet implemented")
    }
}

// App does not provide additional information
fun PoiEntity.toLibPoi(): Poi {
    // The entity id fills both serverId and localId, and groupID fills both group ids. isRound is
    // stored as an integer and only 1 maps to true, so 0 or any other value gives false. Fields
    // the entity lacks get fixed values: null remoteId and contact, useAsAddress false and an
    // empty customFields map.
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
