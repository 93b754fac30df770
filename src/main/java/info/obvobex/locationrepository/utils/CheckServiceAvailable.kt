/*
 * Picks which mobile services platform the app should use and caches the choice in a
 * companion-object field, so later calls skip the checks. Google Play services are tested first
 * and then Huawei services; if neither reports success, the result falls back to Google.
 */
package info.obvobex.locationrepository.utils

import android.content.Context

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.huawei.hms.api.HuaweiApiAvailability

import zalnetec.android.mapskit.utils.DistributeType

class CheckServiceAvailable {

    companion object {

        // Cached result of the first availability check
        var distributeType: DistributeType? = null

        fun getAvailableService(context: Context): DistributeType {

            if (distributeType == null) {

                val googleApiAvailability = GoogleApiAvailability.getInstance()

                distributeType = when {

                    // If both platforms are available, Google is chosen because it is checked
                    // first.
                    googleApiAvailability.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS ->
                        DistributeType.GOOGLE_SERVICES

                    HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) == com.huawei.hms.api.ConnectionResult.SUCCESS ->
                        DistributeType.HUAWEI_SERVICES

                    else -> DistributeType.GOOGLE_SERVICES

                }

            }
            // The fallback only applies if the public field is set back to null between the
            // assignment and this return.
            return distributeType ?: DistributeType.GOOGLE_SERVICES
        }
    }
}
