/*
 * Listener passed to LocationRepository.requestLocationUpdates that receives each new
 * PlainLocation.
 */
package info.obvobex.locationrepository

interface LocationCallback {
    fun onLocationChanged(location: PlainLocation)
}
