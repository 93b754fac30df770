package info.obvobex.lib.auth

/**
 * The session a library API talks to.
 */
interface SessionData {
    fun baseUrl(): String
}
