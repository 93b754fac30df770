/*
 * Supplies device locations in two ways: a one-shot answer built from the system's last known
 * fixes, and continuous updates handed to a KalmanLocationManager that uses GPS and network
 * together. Both the manager and the system LocationManager are created lazily from the given
 * context on first use. A callback passed to requestLocationUpdates must later be passed to
 * removeLocationUpdates on the same instance, because both go through the same lazily created
 * manager.
 */
package info.obvobex.fuelapp.app

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.app.ActivityCompat
import info.obvobex.lib.log.LogModule
import info.obvobex.locationrepository.LocationCallback
import info.obvobex.locationrepository.LocationRepository
import info.obvobex.locationrepository.PlainLocation
import info.obvobex.locationrepository.toPlainLocation
import info.obvobex.locationrepository.providers.UseProvider
import info.obvobex.locationrepository.providers.kalman.KalmanLocationManager

class AppLocationRepository(
    val context: Context
) : LocationRepository {

    private val locationProvider by lazy { KalmanLocationManager(context) }
    private val locationManager: LocationManager by lazy { context.getSystemService(Context.LOCATION_SERVICE) as LocationManager }

    override fun determineLocation(suggestedLocation: PlainLocation?): PlainLocation? {
        // Without fine location permission the method returns null, even when a suggestedLocation
        // is given.
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return null
        }
        val gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        val networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        // GPS wins over network whenever both exist; the suggested location is used only when
        // neither provider has a cached fix.
        if (gpsLocation != null) {
            return gpsLocation.toPlainLocation()
        }
        if (networkLocation != null) {
            return networkLocation.toPlainLocation()
        }
        return suggestedLocation

    }

    override fun removeLocationUpdates(callback: LocationCallback) {
        locationProvider.removeUpdates(callback)
    }

    override fun requestLocationUpdates(
        interval: Long,
        fastestInterval: Long,
        callback: LocationCallback,
        minDistance: Float
    ) {
        // The logger is null unless the application context implements LogModule.
        val logger = (context.applicationContext as? LogModule)?.logger

        locationProvider.requestLocationUpdates(
            UseProvider.GPS_AND_NET,
            interval,
            fastestInterval,
            fastestInterval,
            minDistance,
            callback,
            true,
            logger
        )

    }
}
