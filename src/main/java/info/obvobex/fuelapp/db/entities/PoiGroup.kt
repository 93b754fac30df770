/*
 * Room entity for a named, coloured group that pois point to through their group_id column. An id
 * of 0 lets Room generate the key on insert, and PoiGroupDao.insert returns that key. Parceling
 * writes id, name and color, and Creator reads them back in the same order, requiring both strings
 * to be non-null.
 */
package info.obvobex.fuelapp.db.entities

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "poi_groups")
data class PoiGroup (
        @PrimaryKey(autoGenerate = true) var id: Long = 0,
        var name: String,
        var color: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order of these writes must stay in step with Creator.createFromParcel below.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeLong(id)
            writeString(name)
            writeString(color)
        }
    }

    class Creator : Parcelable.Creator<PoiGroup> {
        override fun createFromParcel(source: Parcel): PoiGroup {
            return  PoiGroup(
                source.readLong(),
                source.readString()!!,
                source.readString()!!)
        }

        override fun newArray(size: Int): Array<PoiGroup?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PoiGroup> = Creator()
    }


}
