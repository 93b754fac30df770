package info.obvobex.lib.auth

import okhttp3.OkHttpClient

/**
 * Signs in again for a library API after a 401. Its only user, lib/refuels/api/RefuelsApi, is
 * never created in this app (the app signs in through fuelapp/api/Api and CookieAuthenticator),
 * and SessionData carries no credentials, so login does nothing.
 */
class AuthApiCallHandler(private val okHttpClient: OkHttpClient, private val sessionData: SessionData) {

    fun login() {}
}
