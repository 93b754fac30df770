/*
 * Holds the app-wide state and serves the interfaces the shared libraries ask the Application for.
 * Account, server, analytics and update-check values are read from and written to one
 * SharedPreferences file on every property access. The Api client and the vehicle list live only
 * in memory. onCreate publishes the instance through the companion's app, points the Api at the
 * stored or default host, and starts analytics and WorkManager. The POI, location and logging
 * interfaces are lazily built adapters over the Room database, the Api and Logcat. logout() clears
 * the user's state, and onLogoutReceived() opens the login screen as a fresh task.
 */
package info.obvobex.fuelapp.app

import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.text.format.DateUtils
import android.util.Log
import androidx.work.Configuration
import androidx.work.WorkManager
import com.google.gson.Gson
import info.obvobex.fuelapp.LoginActivity
import info.obvobex.fuelapp.api.Api
import info.obvobex.fuelapp.db.RoomDB
import info.obvobex.fuelapp.model.StsaPrefs
import info.obvobex.fuelapp.model.Vehicle
import info.obvobex.lib.auth.AuthApiClient
import info.obvobex.lib.auth.logout.LogoutRepository
import info.obvobex.lib.log.LogModule
import info.obvobex.lib.log.Logger
import info.obvobex.lib.pois.PoisModule
import info.obvobex.lib.pois.api.ApiPoiRepository
import info.obvobex.lib.pois.data.PoiGroupRepository
import info.obvobex.lib.pois.data.PoiRepository
import info.obvobex.lib.pois.data.PoisJsonSchemaRepository
import info.obvobex.locationrepository.LocationModule
import info.obvobex.locationrepository.LocationRepository
import info.obvobex.locationrepository.toLocation
import io.branch.referral.Branch
import java.util.Calendar

/**
 * The Application. Server, credentials, the server's preferences, the update check and the POI
 * change date live in SharedPreferences; the vehicle list only in memory.
 */
class FuelApp : Application(), AuthApiClient, PoisModule, LocationModule, LogModule, LogoutRepository {

    /**
     * Ordered from no update to a forced one; getAppUpdateType matches the stored text against
     * these names, ignoring case.
     */
    enum class AppUpdate { NONE, OPTIONAL, REQUIRED }

    /**
     * Built during construction, before onCreate, which then sets its URLs from the stored server.
     */
    val api = Api()
    /**
     * Held in memory only, so it is null after a process restart until a caller sets it again;
     * removePreferences also resets it to null.
     */
    var vehicles: List<Vehicle>? = null

    /**
     * Lazy because the Application's Context cannot open preferences while the object is still
     * being constructed. Every persisted property below uses this one private file, and each
     * setter calls apply(), which writes to disk in the background.
     */
    private val prefs by lazy { getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) }

    /** The server's host (and port), e.g. "localhost:8443"; the base URL is "https://" + server. */
    var server: String?
        get() = prefs.getString(SERVER, null)
        set(value) = prefs.edit().putString(SERVER, value).apply()
    var serverName: String?
        get() = prefs.getString(SERVER_NAME, null)
        set(value) = prefs.edit().putString(SERVER_NAME, value).apply()
    /**
     * Setting null through any of these string setters removes the key, because putString with
     * null acts as remove; the getter then returns null again.
     */
    var client: String?
        get() = prefs.getString(CLIENT, null)
        set(value) = prefs.edit().putString(CLIENT, value).apply()
    var user: String?
        get() = prefs.getString(USER, null)
        set(value) = prefs.edit().putString(USER, value).apply()
    var password: String?
        get() = prefs.getString(PASSWORD, null)
        set(value) = prefs.edit().putString(PASSWORD, value).apply()

    /** The server's preferences as received from ajax/prefs.php, kept as JSON. */
    var storedStsaPrefs: StsaPrefs?
        get() = Gson().fromJson(prefs.getString(STSA_PREFS, null), StsaPrefs::class.java)
        set(value) = prefs.edit().putString(STSA_PREFS, value?.let { Gson().toJson(it) }).apply()
    /**
     * Null both when no server preferences are stored and when the stored ones have no symbol.
     */
    val currencySymbol: String?
        get() = storedStsaPrefs?.currencySymbol

    /** Seconds; the POI download asks only for changes since then. */
    var poisChangedDate: Long
        get() = prefs.getLong(POIS_CHANGED_DATE, 0)
        set(value) = prefs.edit().putLong(POIS_CHANGED_DATE, value).apply()

    /**
     * Reads as enabled until the user first changes it.
     */
    var isBranchAnalyticsEnabled: Boolean
        get() = prefs.getBoolean(BRANCH_ANALYTICS, true)
        set(value) {
            prefs.edit().putBoolean(BRANCH_ANALYTICS, value).apply()
            // Applies the choice to the running Branch instance at once; onCreate reapplies the
            // stored value on each start.
            Branch.getInstance().disableTracking(!value)
        }

    /**
     * Copies the stored preferences into the library's type field by field. With nothing stored it
     * falls back to the library's no-argument defaults, so it never returns null.
     */
    override val stsaPrefs: info.obvobex.lib.auth.StsaPrefs
        get() = storedStsaPrefs?.let {
            info.obvobex.lib.auth.StsaPrefs(it.currencySymbol, it.fuelUnits, it.milesOdometerIDs)
        } ?: info.obvobex.lib.auth.StsaPrefs()
    override val appVersionName: String? = "1.9.3"
    /**
     * Read live from the Api, so it follows any later setURLs call.
     */
    override val baseUrl: String?
        get() = api.baseUrl

    /**
     * The four POI repositories are built on first use; the two Room-backed ones share the
     * database from RoomDB.getInstance.
     */
    override val poiRepository: PoiRepository by lazy { AppPoiRepository(RoomDB.getInstance(this).poiDao()) }
    override val poiGroupRepository: PoiGroupRepository by lazy { AppPoiGroupRepository(RoomDB.getInstance(this).poiGroupDao()) }
    override val apiPoiRepository: ApiPoiRepository by lazy { AppApiPoiRepository(api) }
    override val poisJsonSchemaRepository: PoisJsonSchemaRepository by lazy { AppPoisJsonSchemaRepository() }
    /**
     * Asks the location repository again on every read; null when determineLocation returns
     * nothing.
     */
    override val lastLocation: Location?
        get() = locationRepository.determineLocation(null)?.toLocation()

    override val locationRepository: LocationRepository by lazy { AppLocationRepository(this) }

    /**
     * Sends every level to Logcat under the FuelApp tag. The persist flag is not read, so nothing
     * is kept beyond the system log.
     */
    override val logger: Logger = object : Logger {
        override fun d(message: String, e: Exception?, persist: Boolean) { Log.d(TAG, message, e) }
        override fun v(message: String, e: Exception?, persist: Boolean) { Log.v(TAG, message, e) }
        override fun w(message: String, e: Exception?, persist: Boolean) { Log.w(TAG, message, e) }
        override fun e(message: String, e: Exception?, persist: Boolean) { Log.e(TAG, message, e) }
        override fun wtf(message: String, e: Exception?, persist: Boolean) { Log.wtf(TAG, message, e) }
    }

    override fun onCreate() {
        super.onCreate()
        // Must come before anything reads the lateinit FuelApp.app, which throws if read while
        // unset.
        app = this
        // Without a stored server the Api keeps its own default host.
        api.setURLs(server ?: api.baseUrl.removePrefix(Api.HTTP))
        // getAutoInstance creates the Branch singleton that the isBranchAnalyticsEnabled setter
        // later reaches through getInstance.
        Branch.getAutoInstance(this).disableTracking(!isBranchAnalyticsEnabled)
        // Initialises WorkManager by hand with a default Configuration. This may be done only once
        // per process, and WorkManager.getInstance works only after it.
        WorkManager.initialize(this, Configuration.Builder().build())
    }

    /**
     * Clears what belongs to the signed-in user on the current server: credentials, the server's
     * preferences, the POI change date and the vehicle list. The server itself stays.
     */
    fun removePreferences() {
        // SERVER, SERVER_NAME, the analytics choice and the update keys stay, so the next sign-in
        // targets the same host. With its key gone, poisChangedDate reads 0 again.
        prefs.edit().remove(CLIENT).remove(USER).remove(PASSWORD).remove(STSA_PREFS).remove(POIS_CHANGED_DATE).apply()
        vehicles = null
    }

    /**
     * Clears local state only; starting the login screen is left to onLogoutReceived.
     */
    override fun logout() = removePreferences()

    /**
     * NEW_TASK is required to start an activity from the Application context. CLEAR_TASK then
     * removes every activity already in that task, so Back cannot return to signed-in screens.
     */
    override fun onLogoutReceived() {
        startActivity(Intent(this, LoginActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    /** The update the server asked for at the last version check (a name of AppUpdate). */
    fun getAppUpdateType(): AppUpdate =
        AppUpdate.values().firstOrNull { it.name.equals(prefs.getString(UPGRADE_REQUIREMENT, ""), true) } ?: AppUpdate.NONE

    /**
     * Stores the server's text as given. An unknown value, like a missing one, makes
     * getAppUpdateType return NONE.
     */
    fun setUpgradeVersionRequirement(requirement: String) = prefs.edit().putString(UPGRADE_REQUIREMENT, requirement).apply()

    /** An optional update is offered again a day after it was last shown. */
    fun isTimeToShowUpdate() =
        System.currentTimeMillis() - prefs.getLong(UPGRADE_CHECK_TIME, 0) >= DateUtils.DAY_IN_MILLIS

    /**
     * Milliseconds since the epoch, the scale isTimeToShowUpdate compares against. With nothing
     * stored the base is 0, so the first check is always due.
     */
    fun setLastUpgradeVersionCheckTime(time: Long) = prefs.edit().putLong(UPGRADE_CHECK_TIME, time).apply()

    /**
     * Null until setLastUpgradeVersionUsed has stored a version.
     */
    fun getLastUpgradeVersionUsed(): String? = prefs.getString(UPGRADE_VERSION_USED, null)

    fun setLastUpgradeVersionUsed(version: String) = prefs.edit().putString(UPGRADE_VERSION_USED, version).apply()

    /**
     * Each key names one entry in the single prefs file; renaming a key leaves the value stored
     * under the old name unread.
     */
    companion object {
        private const val TAG = "FuelApp"
        private const val PREFS_NAME = "fuelapp"
        private const val SERVER = "server"
        private const val SERVER_NAME = "server_name"
        private const val CLIENT = "client"
        private const val USER = "user"
        private const val PASSWORD = "password"
        private const val STSA_PREFS = "stsa_prefs"
        private const val POIS_CHANGED_DATE = "pois_changed_date"
        private const val BRANCH_ANALYTICS = "branch_analytics"
        private const val UPGRADE_REQUIREMENT = "upgrade_requirement"
        private const val UPGRADE_CHECK_TIME = "upgrade_check_time"
        private const val UPGRADE_VERSION_USED = "upgrade_version_used"

        // Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
        lateinit var app: FuelApp

        // Changes and returns the same Calendar, keeping its date and time zone. For example,
        // 14:35:12.250 on a day becomes 00:00:00.000 on that same day.
        fun setToMidnight(calendar: Calendar): Calendar {
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            return calendar
        }
    }
}
