package info.obvobex.fuelapp

import android.app.Activity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The app's start as tools/start.sh runs it: the launcher activity, pointed through the app's server
 * setting at the server named by -Dfuelapp.server (else the test's own stand-in), printing what each
 * screen it reaches shows. A first start has no credentials, so it ends on Login.
 */
class AppStartTest : AppTest() {

    @Test
    fun launcherReachesLogin() {
        System.getProperty("fuelapp.server")?.let {
            app.server = it
            app.serverName = "Fleet server stand-in"
            app.api.setURLs(it)
        }
        var screen: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        show(screen)
        var next: Intent? = null
        waitUntil { shadowOf(screen).nextStartedActivity?.also { next = it } != null }
        screen = Robolectric.buildActivity(Class.forName(next!!.component!!.className) as Class<Activity>, next).setup().get()
        show(screen)
        assertEquals(LoginActivity::class.java, screen.javaClass)
    }

    private fun show(screen: Activity) {
        println("== ${screen.javaClass.simpleName}: ${screen.title}")
        texts(screen).forEach { println("   $it") }
    }
}
