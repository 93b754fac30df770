/*
 * Response of getPoiGroups; each entry starts as name "n/a", colour "#000000" and deactivated 0
 * until filled.
 */
package info.obvobex.fuelapp.api

class PoiGroupsResponse : StsaApiResponse() {
    val data: List<PoiGroupInResponse>? = null

    inner class PoiGroupInResponse {
        var id: Long = 0
        var name: String = "n/a"
        var color: String = "#000000"
        var deactivated: Int = 0
    }
}
