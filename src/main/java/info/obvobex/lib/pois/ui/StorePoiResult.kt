/*
 * Outcome of storing a POI: Success carries the POI and its group, which may be null, while Error
 * and Duplicate carry no data.
 */
package info.obvobex.lib.pois.ui

import info.obvobex.lib.pois.models.Poi
import info.obvobex.lib.pois.models.PoiGroup

sealed class StorePoiResult {
    class Success(val poi: Poi, val poiGroup: PoiGroup?) : StorePoiResult()
    object Error : StorePoiResult()
    object Duplicate : StorePoiResult()
}
