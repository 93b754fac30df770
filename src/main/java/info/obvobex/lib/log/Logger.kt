/*
 * Logging contract with levels d, v, w, e and wtf. By default persist is false for d and v and
 * true for w, e and wtf.
 */
package info.obvobex.lib.log

interface Logger {

    fun d(message: String, e: Exception? = null, persist: Boolean = false)

    fun v(message: String, e: Exception? = null, persist: Boolean = false)

    fun w(message: String, e: Exception? = null, persist: Boolean = true)

    fun e(message: String, e: Exception? = null, persist: Boolean = true)

    /**
     * Only wtf lets the message be omitted, defaulting it to an empty string.
     */
    fun wtf(message: String = "", e: Exception? = null, persist: Boolean = true)

}
