package info.obvobex.lib.auth

/**
 * Implemented by the Application: the server's preferences, the app version and the server's
 * base URL for the library screens, and the reaction to a logout broadcast.
 */
interface AuthApiClient {

    val stsaPrefs: StsaPrefs
    val appVersionName: String?
    val baseUrl: String?

    fun onLogoutReceived()

}
