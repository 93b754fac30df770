/*
 * Builds the permission rationale alert for CreateOrEditPoiActivity. It uses a fixed title and the
 * caller's rationale string. Cancel is bound to RequestPermissionsCancelClick. OK is bound to
 * RequestPermissionsOkClick, which carries the permissions and request code. The request code
 * comes back with the permission result, so the activity can tell which request it answers.
 */
package info.obvobex.lib.pois.newpoi

import android.content.DialogInterface

import androidx.annotation.StringRes

import info.obvobex.lib.pois.R
import info.obvobex.lib.pois.ui.CreateOrEditPoiActivity

import org.jetbrains.anko.AlertBuilder

internal class RequestPermissionsAlert(
    @StringRes private val rationaleRes: Int,
    private val activity: CreateOrEditPoiActivity,
    private val permissions: Array<String>,
    private val requestCode: Int
) : (AlertBuilder<out DialogInterface>) -> Unit {

    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        alert.apply {
            titleResource = R.string.permission_needed_title
            messageResource = rationaleRes

            negativeButton(android.R.string.cancel, RequestPermissionsCancelClick)
            positiveButton(android.R.string.ok, RequestPermissionsOkClick(activity, permissions, requestCode))
        }
    }
}
