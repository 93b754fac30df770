/*
 * A POI group record made Parcelable by @Parcelize, with mutable id, name and color.
 */
package info.obvobex.lib.pois.network

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class ApiPoiGroup(
    var id: Long = 0,
    var name: String,
    var color: String,
    val deactivated: Int
) : Parcelable
