package info.obvobex.lib.pois.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A model to use for POI images
 */
@Parcelize
data class PoiImage(var localId: Long = 0,
                    var serverID: Long? = null,
                    var uri: String,
                    var localPoiId: Long = 0,
                    var poiId: Long = 0,
                    /**
                     * Whether this image is marked as removed
                     */
                    var isRemoved: Boolean = false): Parcelable
