/*
 * Serves POI data from the remote Api: it looks up an address for a coordinate and fetches a
 * single POI by server id. Each result is reduced to a plain value, or to an empty string or null
 * when the lookup fails.
 */
package info.obvobex.fuelapp.app

import info.obvobex.fuelapp.api.Api
import info.obvobex.lib.pois.api.ApiPoiRepository
import info.obvobex.lib.pois.models.Poi
import info.obvobex.lib.pois.models.PoiImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException

class AppApiPoiRepository(
    private val api: Api
) : ApiPoiRepository {

    /**
     * Runs the lookup on the IO dispatcher; a failed response or a JSONException while reading it
     * yields an empty address rather than throwing.
     */
    override suspend fun fetchAddress(latitude: Double, longitude: Double): String =
        withContext(Dispatchers.IO) {
            val response = api.fetchAddress(latitude, longitude)
            // Only reading the response is inside the try; an exception thrown by the fetchAddress
            // call itself propagates to the caller.
            try {
                if (response.success) {
                    response.data
                } else {
                    ""
                }
            } catch (e: JSONException) {
                ""
            }
        }

    /**
     * Returns an empty list for every POI id without calling the api.
     */
    override suspend fun getImagesForPoi(localPoiId: Long): List<PoiImage> {
        return emptyList()
    }

    /**
     * Runs on the calling thread, unlike fetchAddress; an unsuccessful response or a JSONException
     * gives null.
     */
    override fun getSinglePoi(serverId: Long): Poi? {
        try {
            val poiResponse = api.getSinglePoi(serverId)
            if (poiResponse.success) {
                return poiResponse.data
            }
        } catch (e: JSONException) {
            return null
        }
        return null
    }
}
