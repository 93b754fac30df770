/*
 * Defines a refuel record that Room stores as a table and that can also be passed between Android
 * components as a Parcelable. Room builds the table from the constructor properties and generates
 * the id. writeToParcel and the CREATOR companion write and rebuild the same fifteen values in one
 * fixed order.
 */
package info.obvobex.fuelapp.db.entities

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * poi_id and eventId default to -1, and timestamp defaults to the construction time in epoch
 * milliseconds; eventId is the only mutable property.
 */
@Entity
class Refuel(@PrimaryKey(autoGenerate = true) val id: Long,
     val vehicle_id: Long,
     val vehicle_name: String,
     val licensePlate: String,
     val total: Float = 0f,
     val liters: Float = 0f,
     val poi_id: Long = -1,
     val gasStationName: String = "",
     val fuelType: String = "",
     val receiptId: String = "",
     val odometer: String = "",
     val notes: String = "",
     val timestamp: Long = System.currentTimeMillis(),
     val app: String,
     var eventId: Long = -1
) : Parcelable {
    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the fields in constructor order, and createFromParcel reads them back by position, so
     * any field that is added, removed or moved must be changed there too or values end up in the
     * wrong properties.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeLong(vehicle_id)
        out.writeString(vehicle_name)
        out.writeString(licensePlate)
        out.writeFloat(total)
        out.writeFloat(liters)
        out.writeLong(poi_id)
        out.writeString(gasStationName)
        out.writeString(fuelType)
        out.writeString(receiptId)
        out.writeString(odometer)
        out.writeString(notes)
        out.writeLong(timestamp)
        out.writeString(app)
        out.writeLong(eventId)
    }

    companion object CREATOR : Parcelable.Creator<Refuel> {
        override fun createFromParcel(parcel: Parcel): Refuel {
            // Reads in exactly the order writeToParcel wrote; each string is asserted non-null
            // with !!, so a null string in the parcel throws NullPointerException here.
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

        /**
         * Returns a null-filled array of the requested size, which Parcelable.Creator needs when
         * it unparcels typed arrays.
         */
        override fun newArray(size: Int): Array<Refuel?> {
            return arrayOfNulls(size)
        }
    }
}
