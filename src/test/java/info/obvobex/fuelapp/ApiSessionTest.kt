package info.obvobex.fuelapp

import info.obvobex.lib.refuels.models.Refuel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** A 401 from the server makes the app sign in again with the stored credentials and repeat the request once. */
class ApiSessionTest : AppTest() {

    private val refuel = Refuel(0, 1, "Truck", "ABC-123", total = 20f, liters = 10f, app = "fuelapp")

    @Test
    fun endedSessionSignsInAgainAndRepeatsTheRequestOnce() {
        signedIn()
        val logins = server.logins
        server.endSessions()
        assertTrue(runBlocking { app.api.storeRefuel(refuel) })
        assertEquals(logins + 1, server.logins)
        assertEquals(1, server.refuels.size)
    }

    @Test
    fun rejectedSignInGivesUpWithoutLooping() {
        signedIn()
        val logins = server.logins
        app.password = "changed"
        server.endSessions()
        // The stand-in prints each request it gets when verbose: count the sign-in attempts.
        val out = System.out
        val seen = ByteArrayOutputStream()
        server.verbose = true
        System.setOut(PrintStream(seen, true))
        try {
            runCatching { runBlocking { app.api.storeRefuel(refuel) } }
        } finally {
            System.setOut(out)
            server.verbose = false
        }
        assertEquals(1, seen.toString().lines().count { it.startsWith("login ") && it.endsWith(" rejected") })
        assertEquals(logins, server.logins)
        assertTrue(server.refuels.isEmpty())
    }
}
