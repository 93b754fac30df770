/*
 * Contract supplying the four repositories that ViewModelFactory passes to view models, plus the
 * last known location, which may be null. The ViewModel.kt helpers cast the Application to this
 * type, so the Application must implement it.
 */
package info.obvobex.lib.pois

import android.location.Location
import info.obvobex.lib.pois.api.ApiPoiRepository
import info.obvobex.lib.pois.data.PoiGroupRepository
import info.obvobex.lib.pois.data.PoiRepository
import info.obvobex.lib.pois.data.PoisJsonSchemaRepository

/**
 * Interface to establish POIs module contract
 */
interface PoisModule {

    val poiRepository: PoiRepository
    val poiGroupRepository: PoiGroupRepository
    val apiPoiRepository: ApiPoiRepository
    val poisJsonSchemaRepository: PoisJsonSchemaRepository

    val lastLocation: Location?

}
