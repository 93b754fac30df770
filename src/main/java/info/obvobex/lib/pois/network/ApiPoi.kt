/*
 * Holds a point of interest as returned by the API. Gson fills it from JSON, with the
 * @SerializedName keys mapping y/x to latitude/longitude and snake_case keys to the camelCase
 * fields. It is parcelled by hand: writeToParcel and CREATOR.createFromParcel must handle the same
 * fields in the same order, since the parcel holds no field names.
 */
package info.obvobex.lib.pois.network

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ApiPoi(
    @SerializedName("id")
    val id: Long,
    val name: String,
    @SerializedName("y")
    val latitude: Double,
    @SerializedName("x")
    val longitude: Double,
    val radius: Double = 10.0,
    @SerializedName("is_round")
    val isRound: Int = 1,
    @SerializedName("group_id")
    val groupId: Long = 0,
    val corners: String,
    val area: Double,
    val deactivated: Int,
    @SerializedName("remote_id")
    val remoteId: String?,
    val contact: String?,
    val useAsAddress: Boolean?,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order is the parcel layout; a new field must be added at the same position here and in
     * createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeDouble(radius)
        parcel.writeInt(isRound)
        parcel.writeLong(groupId)
        parcel.writeString(corners)
        parcel.writeDouble(area)
        parcel.writeInt(deactivated)
        parcel.writeString(remoteId)
        parcel.writeString(contact)
        // Presence flag first, then the value itself when present
        if (useAsAddress == null) {
            // Null writes a single 0, so the reader consumes one int and stops; false writes 1
            // then 0, and true writes 1 then 1.
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (useAsAddress) 1 else 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<ApiPoi> {
        override fun createFromParcel(parcel: Parcel): ApiPoi {
            // Arguments are positional and read in write order; name and corners use !! because
            // the constructor requires them non-null.
            return ApiPoi(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0
            )
        }

        /**
         * Gives Parcelable arrays an all-null array of the requested size.
         */
        override fun newArray(size: Int): Array<ApiPoi?> {
            return arrayOfNulls(size)
        }
    }
}
