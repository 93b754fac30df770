/*
 * Holds a POI whose area is either a circle given by a radius or a polygon given as WKT-like
 * corner text, and passes it between Android components as a Parcelable. generateVertices turns
 * the corner text into map points for polygon POIs. writeToParcel and CREATOR must handle the
 * fields in the same order, with a 0/1 int flag before each nullable Long and a count before the
 * custom fields.
 */
package info.obvobex.lib.pois.models

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import info.obvobex.lib.pois.interfaces.LibraryPoi

open class Poi(
    override val localId: Long,
    override val serverId: Long?,
    override val name: String,
    override val latitude: Double,
    override val longitude: Double,
    override val radius: Double,
    override val isRound: Boolean,
    override var localGroupId: Long?,
    override val serverGroupId: Long?,
    override val corners: String,
    override val area: Double,
    override val remoteId: String?,
    val contact: String?,
    val useAsAddress: Boolean,
    val customFields: Map<String, String> = mapOf()

) : Parcelable, LibraryPoi {

    /**
     * A missing server ID and the value -1 are both treated as a new point.
     */
    fun isNewPoint() = serverId == null || serverId == -1L

    fun generateVertices(): List<LatLng> {
        // A round POI or blank corner text has no polygon, so the result is an empty list.
        if (isRound || corners.isBlank()) return emptyList()

        // For example, "POLYGON((1 2, 3 4))" yields "1 2, 3 4"; text without "((" is parsed as it
        // stands.
        val polygonWktString = if (corners.contains("((")) {
            val start: Int = corners.indexOf("((") + 2
            // Take the text between the first "((" and the last "))"
            val end: Int = corners.lastIndexOf("))")
            corners.substring(start, end)
        } else {
            corners
        }

        // Each pair is "longitude latitude", so the indices are swapped for LatLng; a space after
        // the comma is trimmed, and pairs that do not split into exactly two parts are skipped.
        return polygonWktString
            .split(",")
            .mapNotNull { cornersString ->
                cornersString.trim().split(" ")
                    .takeIf { it.size == 2 }
                    ?.run { LatLng(get(1).toDouble(), this[0].toDouble()) }

            }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match createFromParcel exactly, so adding a field means changing
     * both.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(localId)
        val serverId = this.serverId
        // A nullable Long is written as a presence flag, followed by the value only when the flag
        // is 1.
        if (serverId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(serverId)
        }
        dest.writeString(name)
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
        dest.writeDouble(radius)
        dest.writeInt(if (isRound) 1 else 0)
        if (localGroupId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // localGroupId is a var in an open class, so it cannot be smart-cast after the null
            // check; the elvis operator only satisfies the type checker.
            dest.writeLong(localGroupId ?: 0L)
        }
        val serverGroupId = this.serverGroupId
        if (serverGroupId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(serverGroupId)
        }
        dest.writeString(corners)
        dest.writeDouble(area)
        // writeString accepts null, so nullable strings need no presence flag.
        dest.writeString(remoteId)
        dest.writeString(contact)
        dest.writeInt(if (useAsAddress) 1 else 0)

        // Custom fields are written as a count, followed by alternating keys and values in map
        // iteration order.
        dest.writeInt(customFields.size)
        for ((key, value) in customFields) {
            dest.writeString(key)
            dest.writeString(value)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Poi> = object : Parcelable.Creator<Poi> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): Poi {
                // Reads fields in writeToParcel's order, where each flag int decides whether a
                // Long follows.
                return Poi(
                    localId = parcel.readLong(),
                    serverId = if (parcel.readInt() == 0) null else parcel.readLong(),
                    name = parcel.readString()!!,
                    latitude = parcel.readDouble(),
                    longitude = parcel.readDouble(),
                    radius = parcel.readDouble(),
                    isRound = parcel.readInt() != 0,
                    localGroupId = if (parcel.readInt() == 0) null else parcel.readLong(),
                    serverGroupId = if (parcel.readInt() == 0) null else parcel.readLong(),
                    corners = parcel.readString()!!,
                    area = parcel.readDouble(),
                    remoteId = parcel.readString(),
                    contact = parcel.readString(),
                    useAsAddress = parcel.readInt() != 0,
                    customFields = run {
                        // Reads the count first, then that many key-value pairs into an
                        // insertion-ordered map.
                        val size = parcel.readInt()
                        val map = LinkedHashMap<String?, String?>(size)
                        repeat(size) {
                            map[parcel.readString()] = parcel.readString()
                        }
                        // The unchecked cast exposes the nullable-typed map as Map<String,
                        // String>.
                        map as Map<String, String>
                    }
                )
            }

            override fun newArray(size: Int): Array<Poi?> {
                return arrayOfNulls(size)
            }
        }
    }
}
