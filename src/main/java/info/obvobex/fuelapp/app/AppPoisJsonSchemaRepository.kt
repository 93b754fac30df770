/*
 * Implements the library's PoisJsonSchemaRepository for the app, with fetchPoisJsonSchema as its
 * single member.
 */
package info.obvobex.fuelapp.app

import info.obvobex.lib.pois.data.PoisJsonSchemaRepository
import info.obvobex.lib.pois.models.PoiJsonSchemaItem

class AppPoisJsonSchemaRepository : PoisJsonSchemaRepository {
    override suspend fun fetchPoisJsonSchema(): Map<String, PoiJsonSchemaItem> {
        TODO("Not yet implemented")
    }
}
