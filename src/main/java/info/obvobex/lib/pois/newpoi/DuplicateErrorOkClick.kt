/*
 * Handler for the OK button of the duplicate-POI alert; it does nothing itself.
 */
package info.obvobex.lib.pois.newpoi

import android.content.DialogInterface

internal object DuplicateErrorOkClick : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
    }
}
