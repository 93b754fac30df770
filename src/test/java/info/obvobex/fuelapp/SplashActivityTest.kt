package info.obvobex.fuelapp

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import fleetserver.FleetServer
import info.obvobex.fuelapp.db.RoomDB
import info.obvobex.fuelapp.db.entities.PoiGroup
import info.obvobex.fuelapp.db.getAppDB
import info.obvobex.lib.refuels.models.Refuel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SplashActivityTest : AppTest() {

    @Test
    fun firstStartOpensLoginNamingTheServer() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: Intent? = null
        waitUntil { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        assertEquals(LoginActivity::class.java.name, next!!.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        assertTrue(texts(login).any { it.contains(SERVER_NAME) && it.contains("localhost:${server.port}") })
    }

    @Test
    fun optionalUpdateRemindsLaterThenSignsInWithStoredCredentials() {
        signedIn()
        val logins = server.logins
        server.setVersionCheck("optional", "2.0")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = dialog()
        assertTrue(texts(dialog.window!!.decorView).contains(app.getString(R.string.new_version_available)))
        assertNull(shadowOf(splash).nextStartedActivity)
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        assertEquals(MainActivity::class.java.name, next(splash).component!!.className)
        assertEquals(logins + 1, server.logins)
        assertNull(shadowOf(splash).lastRequestedPermission)
    }

    @Test
    fun requiredUpdateOffersOnlyTheStore() {
        signedIn()
        val logins = server.logins
        server.setVersionCheck("required", "2.0")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = dialog()
        assertFalse(shadowOf(dialog).isCancelable)
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).visibility == View.VISIBLE)
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility == View.VISIBLE)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("market", next(splash).data!!.scheme)
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
        assertEquals(logins, server.logins)
    }

    @Test
    fun phoneStatePermissionIsRequestedAndTheFlowGoesOnAfterTheAnswer() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitUntil { shadowOf(splash).lastRequestedPermission != null }
        val request = shadowOf(splash).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.READ_PHONE_STATE), request.requestedPermissions)
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).nextStartedActivity.action)
        assertNull(shadowOf(splash).nextStartedActivity)
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(LoginActivity::class.java.name, next(splash).component!!.className)
    }

    @Test
    fun serverLinkYesClearsEverythingAndPointsTheAppAtTheNewServer() {
        val other = FleetServer.start(0, System.getProperty("fleetserver.keystore"), "changeit")
        try {
            signedIn()
            storeLocalData()
            val splash = openLink("localhost:${other.port}", "Other")
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            assertEquals(LoginActivity::class.java.name, next(splash).component!!.className)
            assertEquals(listOf("localhost:${other.port}", "Other", "https://localhost:${other.port}"),
                listOf(app.server, app.serverName, app.api.baseUrl))
            assertEquals(listOf(null, null, null, null), listOf(app.client, app.user, app.password, app.storedStsaPrefs))
            assertEquals(0L, localDataCount())
        } finally {
            other.stop()
        }
    }

    @Test
    fun serverLinkNoKeepsServerCredentialsAndData() {
        signedIn()
        storeLocalData()
        val stored = localDataCount()
        val splash = openLink("localhost:1", "Other")
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(MainActivity::class.java.name, next(splash).component!!.className)
        assertEquals(listOf("localhost:${server.port}", SERVER_NAME, "https://localhost:${server.port}"),
            listOf(app.server, app.serverName, app.api.baseUrl))
        assertEquals(listOf(CLIENT, USER, PASSWORD), listOf(app.client, app.user, app.password))
        assertEquals(stored, localDataCount())
    }

    /** Starts Splash from a link carrying a server, and checks it asks about that server. */
    private fun openLink(server: String, name: String): Activity {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://link.example/open?d=$server&name=$name"))
        val splash = Robolectric.buildActivity(SplashActivity::class.java, link).setup().get()
        assertTrue(texts(dialog().window!!.decorView).any { it.contains(server) })
        return splash
    }

    private fun storeLocalData() {
        runBlocking(Dispatchers.IO) {
            RoomDB.getInstance(app).poiGroupDao().insert(PoiGroup(1, "Stations", "#2196F3"))
            RoomDB.getInstance(app).refuelsDao().insert(info.obvobex.fuelapp.db.entities.Refuel(0, 1, "Truck", "ABC-123", app = "fuelapp"))
            getAppDB(app).addRefuel(Refuel(0, 1, "Truck", "ABC-123", app = "fuelapp"))
        }
    }

    private fun localDataCount() = runBlocking(Dispatchers.IO) {
        RoomDB.getInstance(app).run { poiGroupDao().count() + refuelsDao().count() } + getAppDB(app).countRefuels()
    }

    private fun dialog(): AlertDialog {
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun next(activity: Activity): Intent {
        var next: Intent? = null
        waitUntil { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
        return next!!
    }
}
