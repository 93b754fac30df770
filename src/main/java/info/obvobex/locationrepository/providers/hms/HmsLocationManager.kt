/*
 * Adapts Huawei fused location updates to StsaLocationManager, turning each HMS result into a
 * PlainLocation for the caller's LocationCallback. requestLocationUpdates registers one
 * high-accuracy request per listener on the main looper and stores the client and HMS callback in
 * a map keyed by that listener. removeUpdates looks the listener up in that map to unregister the
 * matching HMS callback, so callers must pass the same listener instance.
 */
package info.obvobex.locationrepository.providers.hms

import android.content.Context
import android.os.Looper
import com.huawei.hms.location.FusedLocationProviderClient
import com.huawei.hms.location.LocationRequest
import com.huawei.hms.location.LocationResult
import com.huawei.hms.location.LocationServices
import info.obvobex.lib.log.Logger
import info.obvobex.locationrepository.LocationCallback
import info.obvobex.locationrepository.PlainLocation
import info.obvobex.locationrepository.toPlainLocation
import info.obvobex.locationrepository.providers.StsaLocationManager
import info.obvobex.locationrepository.providers.UseProvider

class HmsLocationManager(val context: Context) : StsaLocationManager {

    override fun requestLocationUpdates(
        useProvider: UseProvider?,
        minTimeFilter: Long,
        minTimeGpsProvider: Long,
        minTimeNetProvider: Long,
        minDistance: Float,
        listener: LocationCallback?,
        forwardProviderReadings: Boolean,
        logger: Logger?
    ) {
        // Both checks throw IllegalArgumentException on null and smart-cast listener to non-null
        // for the callback below.
        require(useProvider != null) { "useProvider can't be null" }
        require(listener != null) { "listener can't be null" }

        // Registering the same listener again first drops its earlier HMS subscription, so each
        // listener has at most one.
        if (callbackAndProviderMap.containsKey(listener)) removeUpdates(listener)

        val fusedLocationProviderClient =
            LocationServices.getFusedLocationProviderClient(context)
        // minTimeFilter becomes the normal interval and minTimeGpsProvider the fastest interval.
        val locationRequest = LocationRequest()
            .setInterval(minTimeFilter)
            .setFastestInterval(minTimeGpsProvider)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)

        val callback = object : com.huawei.hms.location.LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                // Only the last location of a result is forwarded; a null result is ignored.
                if (locationResult != null) {
                    val location = locationResult.lastLocation.toPlainLocation()
                    logRawLocation(logger, location)
                    listener.onLocationChanged(location)
                }
            }
        }
        fusedLocationProviderClient?.requestLocationUpdates(
            locationRequest, callback, Looper.getMainLooper()
        )
        // Kept so removeUpdates can hand this exact callback object back to removeLocationUpdates.
        callbackAndProviderMap[listener] = ClientListener(fusedLocationProviderClient, callback)
    }

    override fun removeUpdates(listener: LocationCallback) {
        val clientListener = callbackAndProviderMap.remove(listener)
        clientListener?.fusedLocationProviderClient?.removeLocationUpdates(clientListener.callback)
    }

    private val callbackAndProviderMap = HashMap<LocationCallback, ClientListener>()

    data class ClientListener(
        val fusedLocationProviderClient: FusedLocationProviderClient,
        val callback: com.huawei.hms.location.LocationCallback
    )

    private fun logRawLocation(logger: Logger?, location: PlainLocation) {
        logger?.d("Raw location:\n$location\n")
    }
}
