package info.obvobex.lib.auth

/**
 * The server's common answer: success, plus the HTTP status code that the caller copies in.
 */
open class StsaApiResponse {
    val success: Boolean = false
    private var code: Int = 0

    fun code(code: Int) {
        this.code = code
    }
}
