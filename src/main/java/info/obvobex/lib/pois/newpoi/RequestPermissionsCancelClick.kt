/*
 * Handler for the Cancel button of the permission alert; it does nothing, so no permission request
 * is made.
 */
package info.obvobex.lib.pois.newpoi

import android.content.DialogInterface

internal object RequestPermissionsCancelClick : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
    }
}
