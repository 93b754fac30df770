/*
 * Declares sending a Poi and getting back its SendResult.
 */
package info.obvobex.lib.pois.data

import info.obvobex.apirepository.model.SendResult
import info.obvobex.lib.pois.models.Poi

interface ApiPoiRepository {

    suspend fun sendPoi(poi: Poi): SendResult
}
