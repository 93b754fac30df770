/*
 * Holds one refuel record, carries it between Android components as a Parcelable, and turns it
 * into a JSON body for an API. toJsonForApi starts from Gson's field-by-field output, so JSON keys
 * are the property names such as vehicle_id and poi_id. It then adjusts the timestamp, odometer,
 * receiptId and eventId entries.
 */
package info.obvobex.lib.refuels.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import org.json.JSONObject

class Refuel(
    val id: Long,
    val vehicle_id: Long,
    val vehicle_name: String,
    val licensePlate: String,
    val total: Float = 0.0f,
    val liters: Float = 0.0f,
    val poi_id: Long = -1L,
    val gasStationName: String = "",
    val fuelType: String = "",
    val receiptId: String = "",
    val odometer: String = "",
    val notes: String = "",
    val timestamp: Long = System.currentTimeMillis(),
    val app: String,
    var eventId: Long = -1L
) : Parcelable {

    fun toJsonForApi(): String {
        val json = JSONObject(Gson().toJson(this))
        // The timestamp is kept in milliseconds, and integer division sends whole seconds; for
        // example, 1234567 becomes 1234.
        json.put("timestamp", timestamp / 1000)
        // only the number before the first space of the odometer text is sent
        if (odometer.isNotEmpty()) json.put("odometer", (odometer.substring(0, odometer.indexOf(" "))).toLong())
        else json.remove("odometer")
        // An empty receiptId is omitted, and eventId is never sent, whatever its value.
        if (receiptId.isEmpty()) json.remove("receiptId")
        json.remove("eventId")
        return json.toString()
    }

    /**
     * The write order here must match the constructor argument order read back in createFromParcel
     * exactly, since parcels carry no field names.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(vehicle_id)
        parcel.writeString(vehicle_name)
        parcel.writeString(licensePlate)
        parcel.writeFloat(total)
        parcel.writeFloat(liters)
        parcel.writeLong(poi_id)
        parcel.writeString(gasStationName)
        parcel.writeString(fuelType)
        parcel.writeString(receiptId)
        parcel.writeString(odometer)
        parcel.writeString(notes)
        parcel.writeLong(timestamp)
        parcel.writeString(app)
        parcel.writeLong(eventId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Parcelable
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<Refuel> {
        override fun createFromParcel(parcel: Parcel): Refuel {
            return Refuel(
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<Refuel?> {
            return arrayOfNulls(size)
        }
    }
}
