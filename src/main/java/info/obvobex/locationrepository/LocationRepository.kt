package info.obvobex.locationrepository

interface LocationRepository {

    /**
     * Returns a location even when suggestedLocation is null; never nullable.
     */
    fun determineLocation(suggestedLocation: PlainLocation?): PlainLocation

    fun requestLocationUpdates(interval: Long, fastestInterval: Long, callback: LocationCallback,
        minDistance: Float = 0f)

    /**
     * Takes the same callback instance that was passed to requestLocationUpdates.
     */
    fun removeLocationUpdates(callback: LocationCallback)

}
