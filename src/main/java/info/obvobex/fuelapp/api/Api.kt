/*
 * Wraps a Retrofit service in one shared OkHttp client. The client keeps cookies, adds a "via"
 * query parameter to every request and passes auth challenges to CookieAuthenticator. setURLs must
 * run before any other call, because it fills the lateinit retrofit and service fields that every
 * request method reads. Suspend calls turn an IOException into null, false or an empty list, and
 * the two blocking calls turn it into an empty response object.
 */
package info.obvobex.fuelapp.api

import android.text.TextUtils
import info.obvobex.fuelapp.app.AddressResponse
import info.obvobex.fuelapp.app.FuelApp
import info.obvobex.fuelapp.app.SinglePoiResponse
import info.obvobex.fuelapp.db.entities.PoiGroup
import info.obvobex.lib.refuels.models.Refuel
import java.io.IOException
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class Api {
    private lateinit var retrofit: Retrofit
    private lateinit var service: StsaInterface
    /**
     * This default stays only until setURLs overwrites it, and no Retrofit instance is built from
     * it.
     */
    var baseUrl = HTTP + "test-server.example"

    /**
     * The cookie jar accepts every cookie, so a session cookie set by login is sent on later
     * requests. The connect timeout is 30 seconds and the read timeout is three minutes.
     */
    val okHttpClient = OkHttpClient.Builder()
        .cookieJar(JavaNetCookieJar(CookieManager(null, CookiePolicy.ACCEPT_ALL)))
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(3, TimeUnit.MINUTES)
        .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
        .addInterceptor(object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()
                // The parameter is added, not replaced, so for example ?page=1 becomes
                // ?page=1&via=android-refuels-1.9.3.
                val url = request.url.newBuilder().addQueryParameter("via", "android-refuels-1.9.3").build()
                return chain.proceed(request.newBuilder().url(url).build())
            }
        })
        .authenticator(CookieAuthenticator(this))
        .build()

    fun setURLs(server: String) {
        baseUrl = HTTP + server
        // The scalars converter is registered first, so String and primitive bodies go to it, and
        // every other type falls through to Gson.
        val builder = Retrofit.Builder().baseUrl(baseUrl)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
        retrofit = builder.build()
        service = retrofit.create(StsaInterface::class.java)
    }

    suspend fun login(): StsaApiResponse? {
        val client = FuelApp.app.client
        val user = FuelApp.app.user
        val password = FuelApp.app.password
        // If any of the three stored values is null or empty, this returns null without a network
        // call, and the !! runs only after isEmpty has ruled out null.
        return if (!TextUtils.isEmpty(client) && !TextUtils.isEmpty(user) && !TextUtils.isEmpty(password)) login(client!!, user!!, password!!) else null
    }

    suspend fun login(client: String, user: String, password: String): StsaApiResponse? {
        return try {
            // Only IOException is caught, so an HTTP error status surfaces as Retrofit's
            // HttpException, which is not an IOException and reaches the caller.
            service.login(client = client, user = user, password = password)
        } catch (e: IOException) {
            null
        }
    }

    @Throws(IOException::class)
    suspend fun storeRefuel(refuel: Refuel) = try {
        // A network failure also reads as false, the same result as a response whose success is
        // false.
        service.storeRefuel(refuel.toJsonForApi()).success
    } catch (e: IOException) {
        false
    }

    /** Null when the download fails, so a failure is not taken for an empty page. */
    suspend fun downloadPois(pageSize: Int, page: Int, changeDate: Long = 0) = try {
        (if (changeDate != 0L) service.getPois(pageSize, page, changeDate).data
        else service.getPois(pageSize, page).data) ?: emptyList()
    } catch (e: IOException) {
        null
    }

    /** Null when the download fails, so a failure is not taken for "no changes". */
    suspend fun getPoiGroups(changedDate: Long = 0): PoiGroupsByStatus? {
        try {
            val list = if (changedDate == 0L) service.getPoiGroups().data
            else service.getPoiGroups(changedDate).data
            val withoutStatus = list ?: emptyList<PoiGroupsResponse.PoiGroupInResponse>()
            // Only deactivated == 0 counts as active. For example, five groups with two marked 1
            // give three active, two deactivated and a total of five.
            val (activeList, deactivatedList) = withoutStatus.partition { it.deactivated == 0 }

            return PoiGroupsByStatus(
                activeList.map { PoiGroup(it.id, it.name, it.color) },
                deactivatedList.map { PoiGroup(it.id, it.name, it.color) },
                withoutStatus.size
            )
        } catch (e: IOException) {
            return null
        }
    }

    suspend fun vehicleList() = try {
        service.getVehicles().data
    } catch (e: IOException) {
        // The trailing elvis also maps a null data field to an empty list, so a failure and a
        // vehicle-less account look the same.
        emptyList()
    }?: emptyList()

    suspend fun preferences() = try {
        service.prefs().data
    } catch (e: IOException) {
        null
    }

    suspend fun versionCheck() = try {
        // The version string here matches the one in the via parameter.
        service.versionCheck(installedVersion = "1.9.3")
    } catch (e: IOException) {
        null
    }

    /**
     * Unlike the other calls this one is not suspend, so it blocks the thread it runs on; on an
     * IOException or an error status it returns an empty address.
     */
    fun fetchAddress(latitude: Double, longitude: Double): AddressResponse = try {
        service.fetchAddress(latitude, longitude).execute().body() ?: AddressResponse("")
    } catch (e: IOException) {
        e.printStackTrace()
        AddressResponse("")
    }

    /**
     * Like fetchAddress, this blocks the calling thread, and a failure or an error status yields
     * SinglePoiResponse(null).
     */
    fun getSinglePoi(serverId: Long): SinglePoiResponse = try {
        service.getSinglePoi(serverId).execute().body() ?: SinglePoiResponse(null)
    } catch (e: IOException) {
        e.printStackTrace()
        SinglePoiResponse(null)
    }

    companion object {
        const val HTTP = "https://"
    }
}
