package info.obvobex.fuelapp

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.constraints.trackers.Trackers
import fleetserver.FleetServer
import info.obvobex.fuelapp.app.FuelApp
import info.obvobex.fuelapp.db.AppDB
import info.obvobex.fuelapp.db.RoomDB
import info.obvobex.lib.refuels.data.PrefsManager
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * Runs the app as FuelApp joins it, against the fleet server stand-in on loopback: each test gets
 * a fresh server holding one user, vehicles, POI groups and POIs, and the app pointed at it through
 * its server setting.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: FleetServer
    val app: FuelApp get() = FuelApp.app

    @Before
    fun startServer() {
        // A process starts by creating the content providers its manifest declares; Robolectric leaves that to the test.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        server = FleetServer.start(0, System.getProperty("fleetserver.keystore"), "changeit")
        server.addUser(CLIENT, USER, PASSWORD)
        server.addVehicle(1, "Truck", "ABC-123", 1, "Ford", "F-150")
        server.addVehicle(2, "Van", "XYZ-789", 1, "Nissan", "NV200").picture = "/pictures/van.png"
        server.addVehicle(3, "Driver phone", "PHONE-1", 14, "", "")
        app.server = "localhost:${server.port}"
        app.serverName = SERVER_NAME
        app.api.setURLs(app.server!!)
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION)
        // WorkManager's network trackers are a process singleton bound to an earlier test's host.
        Trackers::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        network(validated = true)
    }

    @After
    fun stopServer() {
        server.stop()
        // The databases and WorkManager are process singletons; each test starts with new ones.
        RoomDB::class.java.getDeclaredField("instance").apply { isAccessible = true }.let {
            (it.get(null) as RoomDB?)?.close()
            it.set(null, null)
        }
        AppDB::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        WorkManagerImpl.setDelegate(null)
        // "Show more" of the refuel form is kept in a process-wide PrefsManager.
        PrefsManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** Sets whether the host's network is up, telling those who listen, as the host does. */
    fun network(validated: Boolean) {
        // WorkManager takes a network as connected only when it is validated.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        if (validated) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        shadowOf(cm).networkCallbacks.forEach { it.onCapabilitiesChanged(cm.activeNetwork!!, caps) }
    }

    /** Stores credentials as a sign-in would, so the app starts signed in. */
    fun signedIn() {
        app.client = CLIENT
        app.user = USER
        app.password = PASSWORD
        app.storedStsaPrefs = kotlinx.coroutines.runBlocking { app.api.login(); app.api.preferences() }
    }

    /**
     * Runs the main looper until [condition] holds, while background threads and the server work;
     * the host's clock moves on with each pause, so delayed messages of other loopers come due.
     */
    fun waitUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
            ShadowSystemClock.advanceBy(Duration.ofMillis(20))
        }
    }

    /** Runs [block] on a background thread (Room refuses the main thread) and returns its result. */
    fun <T> offMain(block: () -> T): T = java.util.concurrent.Executors.newSingleThreadExecutor().let {
        try { it.submit(block).get() } finally { it.shutdown() }
    }

    /** The text of every shown TextView under [view], in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)

    companion object {
        const val CLIENT = "demo"
        const val USER = "driver"
        const val PASSWORD = "secret"
        const val SERVER_NAME = "Test fleet"
    }
}
