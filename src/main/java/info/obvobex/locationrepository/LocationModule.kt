/*
 * Gives whoever holds this module access to a LocationRepository.
 */
package info.obvobex.locationrepository

interface LocationModule {

    val locationRepository: LocationRepository

}
