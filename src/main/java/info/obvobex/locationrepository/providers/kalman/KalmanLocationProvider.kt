package info.obvobex.locationrepository.providers.kalman

import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import info.obvobex.lib.log.Logger
import info.obvobex.locationrepository.LocationCallback
import info.obvobex.locationrepository.PlainLocation
import info.obvobex.locationrepository.toPlainLocation
import info.obvobex.locationrepository.providers.UseProvider
import kotlin.math.cos

/**
 * Kalman Filter on top of the platform location providers.
 *
 * Usage:
 * ```kotlin
 * val provider = KalmanLocationProvider(
 *   locationManager = lm, clientLocationListener = myCallback, minTimeFilter = 5000L, minDistance = 1f, logger = logger
 * )
 * ...
 *
 * when done:
 * provider.close()
 * ```
 */
class KalmanLocationProvider(
    private val locationManager: LocationManager,
    private val useProvider: UseProvider = UseProvider.GPS_AND_NET,
    private val minTimeFilter: Long,
    private val minTimeGpsProvider: Long = minTimeFilter / 2,
    private val minTimeNetProvider: Long = minTimeFilter,
    private val minDistance: Float = 0f,
    private val forwardProviderUpdates: Boolean = false,
    private val clientLocationListener: LocationCallback,
    private var logger: Logger? = null
) : LocationListener {

    /**
     * Allows sending about 10% early, so a reading that arrives slightly before minTimeFilter
     * still passes. For example, 5000 ms gives 4500.
     */
    val minTimeThreshold = minTimeFilter * .9

    // keeps track of the last NON-filtered (and accurate) location
    private var lastAccurateLocation: PlainLocation? = null

    // keeps track of the last sent filtered location
    private var lastSentLocation: PlainLocation? = null
    private var predicted = false

    private var latitudeTracker: Tracker1D? = null
    private var longitudeTracker: Tracker1D? = null
    private var altitudeTracker: Tracker1D? = null

    /** Starts the position updates **/
    init {
        // Updates start in the constructor, so close() must be called to stop them.
        start()
    }

    // requests the position updates from the selected providers
    private fun start() {
        val providerNames = locationManager.getProviders(false)
        if (useProvider == UseProvider.GPS || useProvider == UseProvider.GPS_AND_NET) {
            if (providerNames.contains(LocationManager.GPS_PROVIDER)) {
                // A distance of 0 is passed to the platform. minDistance is applied later, to the
                // filtered output.
                locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    minTimeGpsProvider,
                    0f,
                    this
                )
            } else {
                logger?.e("GPS provider is not available, tracking functionality will be limited")
            }
        }
        if (useProvider == UseProvider.NET || useProvider == UseProvider.GPS_AND_NET) {
            if (providerNames.contains(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    minTimeNetProvider,
                    0f,
                    this
                )
            } else {
                logger?.e("NETWORK provider is not available, tracking functionality will be limited")
            }
        }
    }

    /**
     * Call this method when we are done with the Kalman filtering, remove the
     * location updates
     * */
    fun close() {
        // remove updates
        locationManager.removeUpdates(this)
    }

    override fun onLocationChanged(locationInput: Location) {
        val location = locationInput.toPlainLocation()
        locationChanged(location)
    }

    internal fun locationChanged(location: PlainLocation) {
        logRawLocation(location)
        val filteredPlainLocation = update(location)
        // Before anything has been sent the baseline is 0, so the first filtered location passes
        // the time check.
        val timeDiff =
            location.timeProcessed - (lastSentLocation?.timeProcessed ?: 0)

        // If nothing has been sent yet, or there is no filtered location, this defaults to
        // minDistance, which passes the distance check. sendLocation then drops a null anyway.
        var distanceFromLastSent =
            lastSentLocation?.let { filteredPlainLocation?.distanceTo(it) } ?: minDistance

        /* Send the filtered location only when enough time has passed since the last sent one
     and the filtered position is at least minDistance away from the last sent one.
      */
        if (timeDiff > minTimeThreshold && distanceFromLastSent >= minDistance) {
            sendLocation(filteredPlainLocation)
        }
    }

    private fun update(location: PlainLocation): PlainLocation? {
        val timestamp = location.timestamp

        //latitude tracker
        val measurementLatitude = location.latitude
        // Accuracy in meters is converted to degrees so the noise matches the units of the
        // coordinate.
        val latitudeNoiseMetersDeg = location.accuracy * METER_TO_DEG

        // The first reading seeds the tracker at its own position with zero velocity.
        if (latitudeTracker == null) {
            latitudeTracker = Tracker1D(TIME_STEP, COORDINATE_NOISE)
            latitudeTracker!!.setState(
                measurementLatitude, 0.0,
                latitudeNoiseMetersDeg
            )
        }
        // The prediction uses no acceleration, so each step assumes constant velocity over
        // TIME_STEP.
        latitudeTracker!!.predict(0.0)
        latitudeTracker!!.update(measurementLatitude, latitudeNoiseMetersDeg)

        //Longitude tracker
        val measurementLongitude = location.longitude
        // A degree of longitude gets shorter toward the poles, so the meter noise is divided by
        // cos(latitude). At 60° latitude, 10 m of accuracy gives about 1.8e-4°.
        val longitudeNoiseMetersDeg = location.accuracy *
                METER_TO_DEG /
                cos(Math.toRadians(location.latitude))
        if (longitudeTracker == null) {
            longitudeTracker = Tracker1D(TIME_STEP, COORDINATE_NOISE)
            longitudeTracker!!.setState(
                measurementLongitude, 0.0,
                longitudeNoiseMetersDeg
            )
        }
        longitudeTracker!!.predict(0.0)
        longitudeTracker!!.update(measurementLongitude, longitudeNoiseMetersDeg)

        //Altitude tracker
        val measurementAltitude = location.altitude
        // Horizontal accuracy is reused as the altitude noise, in meters.
        val altitudeNoise = location.accuracy
        if (altitudeTracker == null) {
            altitudeTracker = Tracker1D(TIME_STEP, ALTITUDE_NOISE)
            altitudeTracker!!.setState(
                measurementAltitude, 0.0, altitudeNoise
            )
        }
        altitudeTracker!!.predict(0.0)
        altitudeTracker!!.update(measurementAltitude, altitudeNoise)

        // Raw readings go to the client before filtering, and they are not subject to the time or
        // distance checks.
        if (forwardProviderUpdates) {
            clientLocationListener.onLocationChanged(location)
        }

        // keep track of the most recent accurate unfiltered location
        if (location.provider == LocationManager.GPS_PROVIDER || lastAccurateLocation == null) {
            lastAccurateLocation = location
        } else {
            // if the last accurate location is older than the min gps interval, use this one instead
            if (timestamp - lastAccurateLocation!!.timestamp > minTimeGpsProvider) {
                lastAccurateLocation = location
            }
        }
        return getCurrentLocation()
    }

    override fun onProviderEnabled(provider: String) {
        logger?.v("Provider is enabled: $provider")
    }

    override fun onProviderDisabled(provider: String) {
        logger?.e("Provider is disabled: $provider")
    }

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {

    }

    /** constructs a new Location object containing the predicted state **/
    private fun getCurrentLocation(): PlainLocation? {
        // All three trackers and a reference reading must exist before a result is built. After
        // the first update this is always true.
        if (latitudeTracker == null || longitudeTracker == null ||
            altitudeTracker == null || lastAccurateLocation == null
        ) {
            return null
        }

        val latitude = latitudeTracker!!.position
        val longitude = longitudeTracker!!.position
        val altitude = altitudeTracker!!.position

        // Speed, bearing, timestamps and the mock flag are copied from the last accurate raw
        // reading. Only the position and accuracy come from the filter.
        val speed = lastAccurateLocation!!.speed
        val bearing = lastAccurateLocation!!.bearing

        // Accuracy comes from latitude alone. The variance of the longitude tracker is not used.
        val accuracy = latitudeTracker!!.accuracy * DEG_TO_METER

        val elapsedRealtimeNanos = lastAccurateLocation!!.elapsedRealtimeNanos
        val timestamp = lastAccurateLocation!!.timestamp
        val timeProcessed = lastAccurateLocation!!.timeProcessed
        val isMock = lastAccurateLocation!!.isFromMockProvider

        return PlainLocation(
            "kalman", timeProcessed, timestamp, latitude, longitude,
            altitude, true, accuracy, bearing,
            speed, elapsedRealtimeNanos, isMock
        )
    }

    /** Tell all the location listeners that we have a new position **/
    private fun sendLocation(location: PlainLocation?) {
        if (location != null) {
            // This records what was sent, which drives the time check in locationChanged.
            lastSentLocation = location
            clientLocationListener.onLocationChanged(location)
        }
    }

    private fun logRawLocation(location: PlainLocation) {
        logger?.d("Raw location:\n$location\n")
    }

    companion object {
        private const val METER_TO_DEG = 8.99078444594291e-06
        private const val DEG_TO_METER = 111225.0

        // 4 meters expressed in degrees
        private const val COORDINATE_NOISE = 3.596313778377164e-05
        private const val TIME_STEP =
            1.0
        private const val ALTITUDE_NOISE = 10.0
    }
}
