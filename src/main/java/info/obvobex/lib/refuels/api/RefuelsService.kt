/*
 * Retrofit endpoints: a refuel is posted as a ready JSON string, and both POI searches call the
 * same script with c=1, differing only in the n or bb query.
 */
package info.obvobex.lib.refuels.api

import info.obvobex.lib.auth.StsaApiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface RefuelsService {
    @Headers("Content-Type: application/json")
    @POST("/api/refuel")
    fun storeRefuel(
        @Body jsonString: String,
    ): Call<StsaApiResponse>

    @GET("/ajax/refpoints.php?c=1")
    fun searchPoisByHint(
        @Query("n") hint: String,
    ): Call<PoiListApiResponse>

    @GET("/ajax/refpoints.php?c=1")
    fun searchPoisInArea(
        @Query("bb") bounds: String,
    ): Call<PoiListApiResponse>
}
