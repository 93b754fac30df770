/*
 * Drives the login screen under Robolectric against the test server that AppTest provides. signIn
 * fills the client, user and password fields and taps sign-in. Each test then checks what follows:
 * field errors and focus for blank fields, a toast with nothing stored for a wrong password, or
 * stored credentials, server preferences and a start of MainActivity for the right ones.
 */
package info.obvobex.fuelapp

import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class LoginActivityTest : AppTest() {

    /**
     * Built lazily, so the activity is created on first use inside a test, after AppTest's setup
     * has run.
     */
    private val login by lazy { Robolectric.buildActivity(LoginActivity::class.java).setup().get() }

    private fun signIn(client: String, user: String, password: String) {
        listOf(R.id.txtClient to client, R.id.txtUser to user, R.id.txtPassword to password)
            .forEach { (id, text) -> field(id).setText(text) }
        login.findViewById<android.view.View>(R.id.btnSignIn).performClick()
    }

    private fun field(id: Int) = login.findViewById<EditText>(id)

    @Test
    fun emptyFieldsGetTheRequiredErrorAndFocusClientFirst() {
        val required = app.getString(R.string.error_field_required)
        signIn("", "", "")
        // Every blank field gets the same required-field error.
        assertEquals(listOf(required, required, required), listOf(R.id.txtClient, R.id.txtUser, R.id.txtPassword).map { field(it).error?.toString() })
        // Focus goes to the first empty field in form order: client here, then user once the
        // client is filled, then password once the user is filled.
        assertTrue(field(R.id.txtClient).isFocused)
        signIn(CLIENT, "", "")
        assertTrue(field(R.id.txtUser).isFocused)
        signIn(CLIENT, USER, "")
        assertTrue(field(R.id.txtPassword).isFocused)
        // None of the three attempts showed a dialog.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun wrongCredentialsShowTheLoginErrorAndStoreNothing() {
        signIn(CLIENT, USER, "wrong")
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.login_error), ShadowToast.getTextOfLatestToast())
        // The credentials and the server preferences all stay null after a refused login.
        assertEquals(listOf(null, null, null, null), listOf(app.client, app.user, app.password, app.storedStsaPrefs))
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun rightCredentialsStoreThemWithTheServersPreferencesAndOpenTheVehicleList() {
        server.fuelUnits = "lt"
        server.currencySymbol = "€"
        signIn(CLIENT, USER, PASSWORD)
        var next: android.content.Intent? = null
        // nextStartedActivity takes the intent off Robolectric's queue, so it is kept in next as
        // soon as it is found; a second read would return null.
        waitUntil { shadowOf(login).nextStartedActivity?.also { next = it } != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertEquals(listOf(CLIENT, USER, PASSWORD), listOf(app.client, app.user, app.password))
        // The preferences the server returned are stored as they came.
        assertEquals(listOf("lt", "€"), app.storedStsaPrefs!!.let { listOf(it.fuelUnits, it.currencySymbol) })
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}
