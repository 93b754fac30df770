/*
 * Puts the refuel and POI endpoints behind blocking calls, so callers must stay off the main
 * thread. Every request goes through execCallWithOneRetry, which builds a fresh Retrofit call for
 * each attempt. After a first 401 it logs in again through AuthApiCallHandler, then returns either
 * the body or the parsed error body, both tagged with the HTTP status. storeFuelForm lets
 * IOException reach its caller. The two POI searches instead catch IOException and JSONException,
 * return an empty list, and map each server Poi to an ApiPoi. One OkHttpClient and SessionData
 * serve both the Retrofit service and the login handler.
 */
package info.obvobex.lib.refuels.api

import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import info.obvobex.lib.auth.AuthApiCallHandler
import info.obvobex.lib.auth.SessionData
import info.obvobex.lib.auth.StsaApiResponse
import info.obvobex.lib.pois.network.ApiPoi
import info.obvobex.lib.refuels.models.Refuel
import java.io.IOException
import okhttp3.OkHttpClient
import org.json.JSONException
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class RefuelsApi(okHttpClient: OkHttpClient, sessionData: SessionData) {

    /**
     * Shares the client and session with the service, so a login() here refreshes what the retried
     * call sends.
     */
    private val authApiCallHandler = AuthApiCallHandler(okHttpClient, sessionData)

    /**
     * Scalars comes first, so the String body of storeRefuel is sent as raw JSON instead of being
     * quoted by Gson; Gson reads the response classes.
     */
    private val service = Retrofit.Builder()
        .baseUrl(sessionData.baseUrl())
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .client(okHttpClient)
        .build()
        .create(RefuelsService::class.java)

    // Runs the call up to twice, logging in again after a first 401 and parsing error bodies into T.
    private inline fun <reified T : StsaApiResponse> execCallWithOneRetry(call: (RefuelsService) -> Call<T>): T? {
        val gson = Gson()
        var response: T? = null
        var i = 0
        while (i < 2) {
            // The attempt number is taken before the increment, so only the first try (attempt 0)
            // may log in and retry; call(service) makes a new Call each time because a Retrofit
            // Call runs only once.
            val attempt = i
            i++
            val callResponse = call(service).execute()
            val code = callResponse.code()
            if (!callResponse.isSuccessful) {
                if (code == 401 && attempt == 0) {
                    authApiCallHandler.login()
                } else {
                    val body = callResponse.errorBody() ?: throw IOException("Unexpected code $callResponse")
                    val s = body.string()
                    try {
                        // Error bodies are read into the same type T, so callers see the server's
                        // error fields; reified T makes T::class.java available here.
                        response = gson.fromJson(s, T::class.java)
                        response?.code(code)
                    } catch (e: JsonSyntaxException) {
                        e.printStackTrace()
                        // Bad JSON turns into IOException, so callers handle one exception type.
                        throw IOException("Couldn't parse JSON object: $s")
                    }
                }
                continue
            }
            response = callResponse.body()
            response?.code(code)
            break
        }
        // Null when a success body or parsed error body was null.
        return response
    }

    /**
     * A null result becomes an empty StsaApiResponse, so callers always get an object.
     */
    @Throws(IOException::class)
    fun storeFuelForm(refuelForm: Refuel): StsaApiResponse {
        return execCallWithOneRetry { it.storeRefuel(refuelForm.toJsonForApi())}
            ?: StsaApiResponse()
    }

    /**
     * Server Pois lack corners, contact and address use, so those fields get empty or null values
     * and deactivated is 0.
     */
    fun searchPoisByName(hint: String): List<ApiPoi> {
        try {
            val response = execCallWithOneRetry<PoiListApiResponse> { it.searchPoisByHint(hint) }
               ?: PoiListApiResponse()
            val pois = response.data?.map {
                ApiPoi(
                    id = it.id,
                    name = it.name,
                    latitude = it.latitude,
                    longitude = it.longitude,
                    groupId = it.groupId,
                    corners = "",
                    area = it.area,
                    deactivated = 0,
                    remoteId = it.remoteId,
                    contact = null,
                    useAsAddress = null
                )
            }
            // Null data, such as from an error reply, falls through to the empty list below.
            if (pois != null) {
                return pois
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return emptyList()
    }

    fun searchPoisInArea(bottomLeft: LatLng, upperRight: LatLng): List<ApiPoi> {
        try {
            val response = execCallWithOneRetry<PoiListApiResponse> {
                // Longitude comes before latitude in each corner: bottomLeft (48.1, 11.5) and
                // upperRight (48.2, 11.6) give "11.5,48.1,11.6,48.2".
                val bb = "${bottomLeft.longitude},${bottomLeft.latitude},${upperRight.longitude},${upperRight.latitude}"
                it.searchPoisInArea(bb)
            } ?: PoiListApiResponse()
            val pois = response.data?.map {
                ApiPoi(
                    id = it.id,
                    name = it.name,
                    latitude = it.latitude,
                    longitude = it.longitude,
                    groupId = it.groupId,
                    corners = "",
                    area = it.area,
                    deactivated = 0,
                    remoteId = it.remoteId,
                    contact = null,
                    useAsAddress = null
                )
            }
            if (pois != null) {
                return pois
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return emptyList()
    }
}
