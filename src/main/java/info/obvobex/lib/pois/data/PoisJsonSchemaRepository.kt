/*
 * Declares fetching the POI JSON schema as items keyed by string.
 */
package info.obvobex.lib.pois.data

import info.obvobex.lib.pois.models.PoiJsonSchemaItem

interface PoisJsonSchemaRepository {

    suspend fun fetchPoisJsonSchema(): Map<String, PoiJsonSchemaItem>
}
