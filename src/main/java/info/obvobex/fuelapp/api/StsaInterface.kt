/*
 * Declares the server endpoints for Retrofit: login, preferences, POIs and POI groups, vehicles,
 * refuel storage, addresses and version checks. Most calls are suspend functions that return
 * parsed responses. getSinglePoi and fetchAddress instead return a Call, which the caller must
 * execute or enqueue.
 */
package info.obvobex.fuelapp.api

import info.obvobex.fuelapp.app.AddressResponse
import info.obvobex.fuelapp.app.SinglePoiResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface StsaInterface {

    /**
     * The body is a JSON string the caller has already built.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/refuel")
    suspend fun storeRefuel(@Body jsonString: String): StsaApiResponse

    /**
     * Sent as form fields; rememberMe is "1" unless a caller passes another value.
     */
    @FormUrlEncoded
    @POST("login.php")
    suspend fun login(
        @Field("client") client: String,
        @Field("username") user: String,
        @Field("password") password: String,
        @Field("rememberMe") rememberMe: String = "1"
    ): StsaApiResponse

    @GET("ajax/prefs.php")
    suspend fun prefs(): PrefsResponse

    /**
     * With changed_since, only POIs changed since that value are requested; the overload below
     * fetches pages without that limit.
     */
    @GET("/api/pois?fields=$API_POI_FIELDS")
    suspend fun getPois(
        @Query("page_size") pageSize: Int,
        @Query("page_num") page: Int,
        @Query("changed_since") changedSince: Long
    ): PoisResponse

    @GET("/api/pois?fields=$API_POI_FIELDS")
    suspend fun getPois(@Query("page_size") pageSize: Int, @Query("page_num") page: Int): PoisResponse

    @GET("/api/poi/{id}")
    fun getSinglePoi(@Path("id") id: Long): Call<SinglePoiResponse>

    @GET("/api/address/{latitude}/{longitude}")
    fun fetchAddress(@Path("latitude") latitude: Double, @Path("longitude") longitude: Double): Call<AddressResponse>

    /**
     * The reply is read as a plain String, not as a response class.
     */
    @GET("ajax/app/versionCheck.php?os=android&appName=refuels")
    suspend fun versionCheck(@Query("installedVersion") installedVersion: String): String

    @GET("/ajax/vehicles.php?cmd=list")
    suspend fun getVehicles(): VehiclesResponse

    @GET("ajax/namedPlaceGroups.php?cmd=list")
    suspend fun getPoiGroups(@Query("changed_since") changedSince: Long): PoiGroupsResponse

    @GET("ajax/namedPlaceGroups.php?cmd=list")
    suspend fun getPoiGroups(): PoiGroupsResponse

    companion object {
        /**
         * Field list for the fields query of both getPois requests, inlined into their paths at
         * compile time.
         */
        private const val API_POI_FIELDS =
            "id,name,use_as_address,y,x,corners,radius,type,contact,url,is_round,address,deactivated," +
                    "group_id,custom_fields,user_ids,poi_group_name,address"
    }
}
