/*
 * Contract for the logout step that LogoutReceiver calls on the Application.
 */
package info.obvobex.lib.auth.logout

interface LogoutRepository {

    fun logout()

}
