// Stand-in for Huawei HMS Core (com.huawei.hms.api.HuaweiApiAvailability). Written from this
// project's callers. Huawei Mobile Services are never available on this host.
package com.huawei.hms.api

import android.content.Context

class HuaweiApiAvailability private constructor() {

    fun isHuaweiMobileServicesAvailable(context: Context): Int = ConnectionResult.SERVICE_MISSING

    companion object {
        private val instance = HuaweiApiAvailability()

        fun getInstance(): HuaweiApiAvailability = instance
    }
}
