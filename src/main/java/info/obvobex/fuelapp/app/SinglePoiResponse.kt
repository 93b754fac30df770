package info.obvobex.fuelapp.app

import info.obvobex.fuelapp.api.StsaApiResponse
import info.obvobex.lib.pois.models.Poi

/**
 * One POI returned by the single POI endpoint; data is null when the call failed.
 */
class SinglePoiResponse(
    val data: Poi?
) : StsaApiResponse()
