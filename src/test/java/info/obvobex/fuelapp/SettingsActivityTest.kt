/*
 * Tests the settings screen's actions. These are the analytics switch and its stored state, the
 * rate row with and without an app store to open, and the suggestions email. They also cover log
 * out, which after confirmation clears sign-in data and both refuel stores and then opens login in
 * a new task. Each settings() call builds a fresh activity, so what a new one shows reflects what
 * was stored.
 */
package info.obvobex.fuelapp

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import info.obvobex.fuelapp.db.RoomDB
import info.obvobex.fuelapp.db.getAppDB
import info.obvobex.lib.refuels.models.Refuel
import io.branch.referral.Branch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import info.obvobex.fuelapp.db.entities.Refuel as PendingRefuel

class SettingsActivityTest : AppTest() {

    private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    @Test
    fun analyticsSwitchKeepsItsState() {
        var settings = settings()
        // The lambda reads the switch again from whichever activity settings points to at the
        // time.
        val switch = { settings.findViewById<SwitchCompat>(R.id.branchAnalyticsSwitch) }
        assertTrue(switch().isChecked)
        switch().performClick()
        assertFalse(app.isBranchAnalyticsEnabled)
        // Turning analytics off also disables Branch tracking.
        assertTrue(Branch.getInstance().isTrackingDisabled)
        settings = settings()
        // A new settings screen shows the stored off state.
        assertFalse(switch().isChecked)
    }

    @Test
    fun rateOpensTheStoreOrSaysThereIsNone() {
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // the first tap reaches the case with no store.
        shadowOf(app).checkActivities(true)
        val settings = settings()
        settings.findViewById<View>(R.id.rateLayout).performClick()
        assertEquals(settings.getString(R.string.error_loading_play_store), ShadowToast.getTextOfLatestToast())

        val store = ComponentName("com.example.store", "com.example.store.Details")
        // Registers a made-up store activity that handles market: view intents.
        shadowOf(app.packageManager).addActivityIfNotPresent(store)
        shadowOf(app.packageManager).addIntentFilterForActivity(store, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("market")
        })
        settings.findViewById<View>(R.id.rateLayout).performClick()
        assertEquals("market://details?id=${app.packageName}", shadowOf(settings).nextStartedActivity.dataString)
    }

    @Test
    fun suggestionsOpenAnEmailWithClientServerAndDevice() {
        signedIn()
        val settings = settings()
        settings.findViewById<View>(R.id.suggestionsLayout).performClick()
        val mail = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.dataString)
        val text = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        // The mail body carries the client, the server's host and port, the Android SDK version,
        // the manufacturer and the model.
        listOf("Client: $CLIENT", "Server: localhost:${server.port}", "Android version: ${Build.VERSION.SDK_INT}",
            "Manufacturer: ${Build.MANUFACTURER}", "Model: ${Build.MODEL}").forEach { assertTrue(it, text.contains(it)) }
    }

    @Test
    fun logOutAfterConfirmingClearsCredentialsPreferencesAndLocalDataThenOpensLogin() {
        signedIn()
        // Puts one refuel in the timeline store and one in the entity table (aliased as
        // PendingRefuel), so log out has to clear both.
        getAppDB(app).addRefuel(Refuel(0, 1, "Truck", "ABC-123", app = "fuelapp"))
        offMain { RoomDB.getInstance(app).refuelsDao().insert(PendingRefuel(0, 1, "Truck", "ABC-123", app = "fuelapp")) }
        val settings = settings()

        settings.findViewById<View>(R.id.btnLogOut).performClick()
        // The negative button keeps the sign-in.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertEquals(CLIENT, app.client)

        settings.findViewById<View>(R.id.btnLogOut).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        var login: Intent? = null
        // The intent is kept when found, because nextStartedActivity takes it off the queue.
        waitUntil { shadowOf(settings).nextStartedActivity?.also { login = it } != null }
        assertEquals(LoginActivity::class.java.name, login!!.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TASK is set, so login starts in a fresh task.
        assertTrue(login!!.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(settings.isFinishing)
        listOf(app.client, app.user, app.password, app.storedStsaPrefs).forEach { assertNull(it) }
        assertEquals(0L, getAppDB(app).countRefuels())
        assertEquals(0, offMain { RoomDB.getInstance(app).refuelsDao().count() })
    }
}
