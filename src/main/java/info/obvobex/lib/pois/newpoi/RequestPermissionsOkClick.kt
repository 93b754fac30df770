/*
 * Handler for the OK button of the permission alert. It passes the stored permissions and request
 * code to ActivityCompat.requestPermissions on the activity, and the system then returns the
 * outcome to that activity.
 */
package info.obvobex.lib.pois.newpoi

import android.content.DialogInterface

import androidx.core.app.ActivityCompat

import info.obvobex.lib.pois.ui.CreateOrEditPoiActivity

internal class RequestPermissionsOkClick(
    private val activity: CreateOrEditPoiActivity,
    private val permissions: Array<String>,
    private val requestCode: Int
) : (DialogInterface) -> Unit {

    override fun invoke(dialog: DialogInterface) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }
}
