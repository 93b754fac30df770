/*
 * Response of getPois: the common StsaApiResponse fields plus an optional list of Poi entities.
 */
package info.obvobex.fuelapp.api

import info.obvobex.fuelapp.db.entities.Poi

class PoisResponse : StsaApiResponse() {
    val data: List<Poi>? = null
}
