package info.obvobex.locationrepository.providers

import info.obvobex.lib.log.Logger
import info.obvobex.locationrepository.LocationCallback

/**
 * Simple Location Manager API over HMS or platform location services.
 *
 */
interface StsaLocationManager {

    /**
     * Register for location updates.
     *
     * @param useProvider Which providers to use.
     * @param minTimeFilter For Kalman Filter minimum time interval between location changes as
     * seen by the Filter algorithm.
     * @param minTimeGpsProvider Minimum time interval between gps location changes.
     * @param minTimeNetProvider Minimum time interval between network location changes.
     * @param minDistance Minimum distance in meters between location changes.
     * @param listener caller's location's callback.
     * @param forwardProviderReadings passes the raw provider locations to the listener too.
     */
    fun requestLocationUpdates(
        useProvider: UseProvider?,
        minTimeFilter: Long,
        minTimeGpsProvider: Long,
        minTimeNetProvider: Long,
        minDistance: Float,
        listener: LocationCallback?,
        forwardProviderReadings: Boolean,
        logger: Logger?
    )

    /**
     * Remove location updates for a specific callback.
     *
     * @param listener caller's location's callback.
     */
    fun removeUpdates(listener: LocationCallback)


}
