/*
 * Holds a group with a local id, an optional server id, a name and a color, and moves it through
 * an Android Parcel. writeToParcel and CREATOR use one field order, so a change to one must be
 * made to the other.
 */
package info.obvobex.lib.pois.models

import android.os.Parcel
import android.os.Parcelable
import info.obvobex.lib.pois.interfaces.LibraryPoiGroup

open class PoiGroup(override var localId: Long,
                    override var serverId: Long?,
                    override var name: String,
                    override var color: String): Parcelable, LibraryPoiGroup {
	override fun toString() =
		"[localId=$localId, serverId=$serverId, name=$name, color=$color]"

	override fun describeContents(): Int =
		0

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeLong(localId)
		// A 0 or 1 flag comes before the optional server id so the reader knows whether a long
		// follows; a null serverId writes only 0, while serverId 5 writes 1 and then 5.
		if (serverId == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeLong(serverId!!)
		}
		parcel.writeString(name)
		parcel.writeString(color)
	}

	companion object {
		@JvmField
		val CREATOR = object : Parcelable.Creator<PoiGroup> {
			override fun createFromParcel(parcel: Parcel): PoiGroup =
				PoiGroup(
					parcel.readLong(),
					if (parcel.readInt() == 0) null else parcel.readLong(),
					parcel.readString()!!,
					parcel.readString()!!
				)

			override fun newArray(size: Int): Array<PoiGroup?> =
				Array(size) { null }
		}
	}
}
