package info.obvobex.locationrepository.providers.kalman

import android.content.Context
import android.location.LocationManager
import info.obvobex.lib.log.Logger
import info.obvobex.locationrepository.LocationCallback
import info.obvobex.locationrepository.providers.StsaLocationManager
import info.obvobex.locationrepository.providers.UseProvider

/**
 * Location manager backed by the platform providers through a [KalmanLocationProvider]. Each
 * caller's callback maps to exactly one provider, closed on [removeUpdates].
 */
class KalmanLocationManager(val context: Context) : StsaLocationManager {

    private val locationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private val providers = HashMap<LocationCallback, KalmanLocationProvider>()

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
        require(useProvider != null) { "useProvider can't be null" }
        require(listener != null) { "listener can't be null" }

        // Registering the same listener again first closes its old provider.
        if (providers.containsKey(listener)) removeUpdates(listener)

        // The provider starts its updates in its constructor.
        providers[listener] = KalmanLocationProvider(
            locationManager, useProvider, minTimeFilter, minTimeGpsProvider, minTimeNetProvider,
            minDistance, forwardProviderReadings, listener, logger
        )
    }

    override fun removeUpdates(listener: LocationCallback) {
        providers.remove(listener)?.close()
    }
}
