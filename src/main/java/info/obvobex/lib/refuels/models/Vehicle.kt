/*
 * Describes one vehicle, either parsed from a JSON array with Gson or passed between Android
 * components as a Parcelable. veh_type is compared against the companion constants to decide
 * whether the vehicle uses fuel.
 */
package info.obvobex.lib.refuels.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONException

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
     * Returns false only for the USER, CELLPHONE and BUILDING types; for example, veh_type 7 gives
     * false and 3 gives true.
     */
    fun usesFuel() = veh_type != USER && veh_type != CELLPHONE && veh_type != BUILDING

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(description)
        parcel.writeString(license_plate)
        parcel.writeInt(veh_type)
        // picture is the only nullable field, so it is the only string read back without !! in
        // createFromParcel.
        parcel.writeString(picture)
        parcel.writeString(make)
        parcel.writeString(model)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        const val USER = 5
        const val BUILDING = 7
        const val CELLPHONE = 14

        @JvmField
        val CREATOR: Parcelable.Creator<Vehicle> = object : Parcelable.Creator<Vehicle> {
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

        /**
         * Each element is turned back into JSON text and mapped by Gson, whose keys must match the
         * property names such as license_plate and veh_type. An empty array gives an empty list.
         */
        @Throws(JSONException::class)
        fun fromJsonArray(jsonArray: JSONArray): ArrayList<Vehicle> {
            val result = ArrayList<Vehicle>(jsonArray.length())
            val gson = Gson()
            val stringList = ArrayList<String>()
            for (i in 0 until jsonArray.length()) {
                stringList.add(jsonArray.get(i).toString())
            }
            stringList.forEach { item ->
                result.add(gson.fromJson(item, Vehicle::class.java))
            }
            return result
        }
    }
}
