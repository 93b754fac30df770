/*
 * Wraps a single runtime permission. A request code must first be set with the chainable
 * requestCode. requestPermission then either shows a rationale dialog, which requests the
 * permission when it is dismissed, or requests it directly. handleResults checks the returned code
 * against the stored one.
 */
package info.obvobex.permissions

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat

class PermissionUtils(private val permission: String) {

    private var requestCode : Int? = null

    fun requestCode(code:Int) : PermissionUtils {
        requestCode = code
        return this
    }

    fun requestPermission(activity: Activity, rationaleResourceId: Int?) {

        val currentRequestCode = requestCode

        // Without a code this throws, and handleResults would compare against null and report
        // false.
        if (currentRequestCode == null) {
            throw IllegalArgumentException("Must have a request code")
        }

        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            // If a rationale is due but no resource id is given, nothing is requested.
            rationaleResourceId?.let {
                showRationaleDialog(activity, it)
            }
        } else {
            ActivityCompat.requestPermissions(activity, arrayOf(permission), currentRequestCode)
        }
    }

    private fun showRationaleDialog(activity: Activity, rationaleResourceId: Int) {

        AlertDialog.Builder(activity)
            .setMessage(rationaleResourceId)
            .setPositiveButton(R.string.ok) { _, _ -> }
            .show()
            .setOnDismissListener {
                // This runs on any dismissal, including pressing OK, so the system prompt follows
                // the rationale.
                ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode!!)
            }

    }

    fun granted(context: Context) = ActivityCompat.checkSelfPermission(
        context,
        permission
    ) == PackageManager.PERMISSION_GRANTED


    fun handleResults(requestCode: Int, grantResults: IntArray, block: (Boolean) -> Unit) {
        // Only the first result is checked, since a single permission is requested. An empty
        // array, such as from a cancelled request, yields false.
        block(requestCode == this.requestCode
                && grantResults.isNotEmpty()
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
    }
}
