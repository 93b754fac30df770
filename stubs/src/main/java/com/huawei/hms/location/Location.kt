// Stand-in for Huawei HMS location (com.huawei.hms.location): LocationServices,
// FusedLocationProviderClient, LocationRequest, LocationCallback, LocationResult. Written from
// this project's callers. HMS is not on this host, so the client never delivers a location.
package com.huawei.hms.location

import android.content.Context
import android.location.Location
import android.os.Looper

object LocationServices {
    fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
        FusedLocationProviderClient()
}

class FusedLocationProviderClient internal constructor() {
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper) {
    }

    fun removeLocationUpdates(callback: LocationCallback) {
    }
}

class LocationRequest {
    /**
     * The value is ignored here; the library's request keeps it.
     */
    fun setInterval(millis: Long): LocationRequest = this
    fun setFastestInterval(millis: Long): LocationRequest = this
    fun setPriority(priority: Int): LocationRequest = this

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
    }
}

abstract class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult?) {
    }
}

class LocationResult(val lastLocation: Location)
