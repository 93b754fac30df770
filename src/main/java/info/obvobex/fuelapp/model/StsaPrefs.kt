/*
 * Holds user settings that Gson reads from short JSON keys, and turns the group settings map into
 * a PoiGroup list.
 */
package info.obvobex.fuelapp.model

import com.google.gson.annotations.SerializedName

data class StsaPrefs(
        @SerializedName("uid") var userID: Long = 0,
        @SerializedName("cid") var clientId: Long = 0,
        @SerializedName("un") var userName: String = "",
        @SerializedName("ufn") var userFullName: String = "",

        @SerializedName("fu") var fuelUnits: String = "gal",

        @SerializedName("modo") val milesOdometerIDs: List<Long> = emptyList(),

        @SerializedName("curr_sym") val currencySymbol: String = "$",

        @SerializedName("crpt") val poiGroupsMap: Map<Long, PoiGroupPrefs>
) {
    /**
     * Built once on first access; each map entry's key and its n and c values become one PoiGroup.
     */
    val poiGroups: List<PoiGroup> by lazy {
        poiGroupsMap.map {
            PoiGroup(
                    it.key,
                    it.value.n,
                    it.value.c
            )
        }
    }
}
