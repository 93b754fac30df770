/*
 * Pairs a PlainLocation with an address that may be null.
 */
package info.obvobex.lib.pois.ui

import info.obvobex.locationrepository.PlainLocation

internal data class LocationItem(
    val location: PlainLocation,
    val address: String?
)
