package info.obvobex.lib.pois.newpoi

import android.content.DialogInterface

import androidx.core.app.ActivityCompat

internal class RequestPermissionsOkClick(
    private val activity: CreateOrEditPoiActivityNew,
    private val permissions: Array<String>,
    private val requestCode: Int
) : (DialogInterface) -> Unit {

    /**
     * The outcome reaches the activity's permission-result callback under requestCode.
     */
    override fun invoke(dialog: DialogInterface) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }
}
