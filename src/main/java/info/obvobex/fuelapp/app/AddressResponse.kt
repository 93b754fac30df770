/*
 * Carries the address text from the API as an StsaApiResponse subtype.
 */
package info.obvobex.fuelapp.app

import info.obvobex.fuelapp.api.StsaApiResponse

class AddressResponse(
    val data: String
) : StsaApiResponse()
