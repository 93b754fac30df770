/*
 * Adds a local id to a refuel form and makes it Parcelable, passing every overridden value on to
 * the RefuelForm constructor. writeToParcel and createFromParcel must agree on one order of
 * fourteen values, from id through app.
 */
package info.obvobex.fuelapp.model

import android.os.Parcel
import android.os.Parcelable

class RefuelFormDB(
    val id: Long,
    override val vehicle_id: Long,
    override val vehicle_name: String,
    val license_plate: String,
    override val total: Float,
    override val liters: Float,
    override val poi_id: Long,
    val gas_station_name: String,
    val fuel_type: String,
    override val receiptId: String = "",
    override val odometer: String = "",
    override val notes: String,
    override val timestamp: Long = System.currentTimeMillis(),
    override val app: String
) : RefuelForm(vehicle_id,vehicle_name,license_plate,total,liters,poi_id,gas_station_name,fuel_type,receiptId,odometer,notes,timestamp, app),Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * This order is the contract with createFromParcel; a new field has to go at the same position
     * in both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(vehicle_id)
        parcel.writeString(vehicle_name)
        parcel.writeString(license_plate)
        parcel.writeFloat(total)
        parcel.writeFloat(liters)
        parcel.writeLong(poi_id)
        parcel.writeString(gas_station_name)
        parcel.writeString(fuel_type)
        parcel.writeString(receiptId)
        parcel.writeString(odometer)
        parcel.writeString(notes)
        parcel.writeLong(timestamp)
        parcel.writeString(app)
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * to rebuild Parcelables.
     */
    companion object CREATOR : Parcelable.Creator<RefuelFormDB> {
        override fun createFromParcel(parcel: Parcel): RefuelFormDB {
            // Every string field is a non-null Kotlin String, so a parcel written by writeToParcel
            // never holds a null that would make these !! throw.
            return RefuelFormDB(parcel.readLong(), parcel.readLong(), parcel.readString()!!, parcel.readString()!!,
                parcel.readFloat(), parcel.readFloat(), parcel.readLong(), parcel.readString()!!, parcel.readString()!!,
                parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readLong(),
                parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<RefuelFormDB?> {
            return arrayOfNulls(size)
        }
    }
}
