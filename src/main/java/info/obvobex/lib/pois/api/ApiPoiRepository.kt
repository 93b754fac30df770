/*
 * Declares a contract for address lookup by coordinates, single POI lookup and POI images, plus
 * helpers that flatten an ApiPoi into a map of string request fields.
 */
package info.obvobex.lib.pois.api

import info.obvobex.lib.pois.models.Poi
import info.obvobex.lib.pois.models.PoiImage
import info.obvobex.lib.pois.network.ApiPoi

interface ApiPoiRepository {

    suspend fun fetchAddress(latitude: Double, longitude: Double): String
    fun getSinglePoi(serverId: Long): Poi?
    suspend fun getImagesForPoi(localPoiId: Long): List<PoiImage>
}

fun ApiPoi.toMap(includeNullValues: Boolean = false): Map<String, String> {

    val pattern = "%.7f"
    // Formatting uses the default locale, so a decimal comma is replaced with a dot; for example,
    // 13.4 becomes "13.4000000".
    var x = String.format(pattern, longitude).replace(",", ".")
    var y = String.format(pattern, latitude).replace(",", ".")

    if (x.length > 15) x = x.substring(0, 15)
    if (y.length > 15) y = y.substring(0, 15)

    return mapOf(
        "name" to name,
        "use_as_address" to (if (useAsAddress == true) 1 else 0),
        "radius" to radius,
        "is_round" to isRound,
        "x" to x,
        "y" to y,
        "contact" to contact,
        "group_id" to groupId,
        "corners" to corners,
        "remote_id" to remoteId,
        "area" to area
    ).toStringMap(includeNullValues)
}

/**
 * Every value is turned into a string, so a null becomes "null" and is dropped unless
 * includeNullValues is set, while empty strings are always dropped.
 */
fun Map<String, Any?>.toStringMap(includeNullValues: Boolean = false) = map {
    it.key to "${it.value}"
}.filter {
    (includeNullValues || it.second != "null") && it.second != ""
}.toMap()
