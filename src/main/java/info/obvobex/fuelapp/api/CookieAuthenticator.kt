/*
 * Lets OkHttp recover from a rejected session. When a request other than the login fails
 * authentication, it logs in again, reloads preferences and returns the same request to retry;
 * returning null stops the retry.
 */
package info.obvobex.fuelapp.api

import java.io.IOException

import kotlinx.coroutines.runBlocking

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * Re-login (and return the request that has to be re-done)
 * if the cookie is invalid
 */
class CookieAuthenticator(val api: Api) : Authenticator {
    override fun authenticate(route: Route?, response: Response): Request? {

        // Skipping login.php keeps a failed login from starting yet another login.
        return if (!response.request.url.encodedPath.contains("login.php")
            && runBlocking {
                try {
                    api.login()
                    api.preferences()
                } catch (exception: IOException) {
                    null
                }
            } != null
        ) {
            response.request.newBuilder().build()
        } else {
            null
        }
    }
}
