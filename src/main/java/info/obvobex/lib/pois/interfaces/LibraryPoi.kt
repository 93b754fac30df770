/*
 * Deprecated view of a POI's IDs, geometry, group and remote ID; only localGroupId is mutable.
 */
package info.obvobex.lib.pois.interfaces

@Deprecated("Use info.obvobex.lib.pois.models.Poi")
interface LibraryPoi {

    val localId: Long
    val serverId: Long?
    val name: String
    val latitude: Double
    val longitude: Double
    val isRound: Boolean
    val radius: Double
    val corners: String
    var localGroupId: Long?
    val serverGroupId: Long?
    val area: Double
    val remoteId: String?
}
