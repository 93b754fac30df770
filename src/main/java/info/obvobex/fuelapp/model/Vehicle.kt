/*
 * Describes a vehicle that is parsed from a JSON array with Gson and passed between Android
 * components as a Parcelable. The Parcel writer and the Creator must handle the fields in the same
 * order, and only picture may be null.
 */
package info.obvobex.fuelapp.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import org.json.JSONArray

data class Vehicle(
        val id: Long,
        val description: String,
        val license_plate: String,
        val veh_type: Int,
        val picture: String?,
        val make: String,
        val model: String
) : Parcelable {
    /**
     * Only the cellphone, user and building type codes count as not using fuel; any other code
     * does.
     */
    fun usesFuel() = veh_type != CELLPHONE && veh_type != USER && veh_type != BUILDING

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeString(description)
        out.writeString(license_plate)
        out.writeInt(veh_type)
        out.writeString(picture)
        out.writeString(make)
        out.writeString(model)
    }

    class Creator : Parcelable.Creator<Vehicle> {
        /**
         * Reads fields in the order writeToParcel wrote them; a null string other than picture
         * throws here.
         */
        override fun createFromParcel(parcel: Parcel): Vehicle {
            return Vehicle(
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Vehicle?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        const val CELLPHONE = 14
        const val USER = 5
        const val BUILDING = 7

        @JvmField
        val CREATOR: Parcelable.Creator<Vehicle> = Creator()

        /**
         * Each element is turned into JSON text with toString and parsed by Gson, so its JSON keys
         * must match property names such as license_plate.
         */
        fun fromJsonArray(jsonArray: JSONArray): ArrayList<Vehicle> {
            val vehicles = ArrayList<Vehicle>(jsonArray.length())
            val gson = Gson()
            (0 until jsonArray.length())
                    .map { jsonArray.get(it).toString() }
                    .forEach {
                        vehicles.add(
                                gson.fromJson(it, Vehicle::class.java)
                        )
                    }
            return vehicles
        }
    }
}
