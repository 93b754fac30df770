package info.obvobex.locationrepository

interface LocationRepository {

    /**
     * Returns null when no location can be determined.
     */
    fun determineLocation(suggestedLocation: PlainLocation?): PlainLocation?

    fun requestLocationUpdates(interval: Long, fastestInterval: Long, callback: LocationCallback,
        minDistance: Float = 0f)

    /**
     * Takes the same callback instance that was passed to requestLocationUpdates.
     */
    fun removeLocationUpdates(callback: LocationCallback)

}
