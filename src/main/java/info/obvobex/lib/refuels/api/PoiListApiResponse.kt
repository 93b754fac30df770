/*
 * Gson model for a POI list reply: data holds the points, each read from short JSON keys and then
 * turned into ApiPoi by RefuelsApi.
 */
package info.obvobex.lib.refuels.api

import com.google.gson.annotations.SerializedName
import info.obvobex.lib.auth.StsaApiResponse

class PoiListApiResponse: StsaApiResponse() {
    class Poi(
        @SerializedName("id")
        val id: Long,
        @SerializedName("n")
        val name: String,
        @SerializedName("y")
        val latitude: Double,
        @SerializedName("x")
        val longitude: Double,
        @SerializedName("gid")
        val groupId: Long = 0,
        @SerializedName("a")
        val area: Double = 0.0,
        @SerializedName("rid")
        val remoteId: String?,
    )

    /**
     * Stays null when the reply has no list; the private setter leaves filling it to Gson.
     */
    var data: List<Poi>? = null
        private set
}
