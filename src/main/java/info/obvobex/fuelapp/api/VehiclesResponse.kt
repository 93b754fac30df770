/*
 * Response of getVehicles: the common StsaApiResponse fields plus an optional vehicle list.
 */
package info.obvobex.fuelapp.api

import info.obvobex.fuelapp.model.Vehicle

class VehiclesResponse: StsaApiResponse() {
    val data: List<Vehicle>? = null
}
