/*
 * Deprecated view of a POI group; only localId is read-only.
 */
package info.obvobex.lib.pois.interfaces

@Deprecated("Use info.obvobex.lib.pois.models.PoiGroup")
interface LibraryPoiGroup {

    val localId: Long
    var serverId: Long?
    var name: String
    var color: String
}
