package info.obvobex.lib.pois.api

import info.obvobex.lib.pois.models.Poi
import info.obvobex.lib.pois.models.PoiImage

/**
 * Address lookup by coordinates, a single POI by server ID, and images by local POI ID.
 */
interface ApiPoiRepository {

    suspend fun fetchAddress(latitude: Double, longitude: Double): String
    fun getSinglePoi(serverId: Long): Poi?
    suspend fun getImagesForPoi(localPoiId: Long): List<PoiImage>
}
