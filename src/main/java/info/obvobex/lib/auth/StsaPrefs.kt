package info.obvobex.lib.auth

/**
 * The server's preferences as the library screens read them. The defaults are those of the
 * app's own preferences (fuelapp/model/StsaPrefs): gallons and "$".
 */
class StsaPrefs(
    val currencySymbol: String = "$",
    val fuelUnits: String = "gal",
    val milesOdometerIds: Collection<Long>? = null
) {
    /**
     * The server's preferences carry no geofence-group permission, so it is never granted.
     */
    fun getGeofenceGroupsPermission() = false
}
