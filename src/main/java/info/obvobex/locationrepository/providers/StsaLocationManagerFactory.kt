package info.obvobex.locationrepository.providers

import android.content.Context
import zalnetec.android.mapskit.utils.DistributeType
import info.obvobex.locationrepository.providers.hms.HmsLocationManager
import info.obvobex.locationrepository.providers.kalman.KalmanLocationManager

/**
 * A small factory to pick the right SLM provider for a given distribution.
 *
 * Usage:
 * ```kotlin
 * val provider = StsaLocationManagerFactory.create(context, DistributeType.HUAWEI_SERVICES)
 * ```
 */
object StsaLocationManagerFactory {

    /**
     * Create a [StsaLocationManager] for the given [DistributeType].
     * - [DistributeType.HUAWEI_SERVICES] -> Huawei HMS location services
     * - all others -> Kalman filter on top of the platform location manager
     */
    fun create(context: Context, type: DistributeType): StsaLocationManager =
        if (DistributeType.HUAWEI_SERVICES == type) HmsLocationManager(context)
        else KalmanLocationManager(context)
}
