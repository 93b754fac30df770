/*
 * Models a point with coordinates that Gson fills from short JSON keys and that Android can pass
 * between components as a Parcelable. getReferencePointsList turns the data array of a JSON reply
 * into POI objects and sets useAsAddress from the integer uaa after each parse. The parcel
 * constructor and writeToParcel share one fixed field order, and CREATOR sends parcels back into
 * that constructor. The companion constants are the type codes that getResourceImg maps to
 * drawables.
 */
package info.obvobex.fuelapp.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import info.obvobex.fuelapp.R
import org.json.JSONException
import org.json.JSONObject

class POI() : Parcelable {
    @SerializedName("id")
    var id: Long = 0

    @SerializedName("y")
    var latitude = 0.0

    @SerializedName("x")
    var longitude = 0.0

    @SerializedName("r")
    var radius = 0.0

    @SerializedName("t")
    var type = 0

    @SerializedName("gid")
    var groupID: Long = -1


    @SerializedName("n")
    var name: String? = null

    @SerializedName("c")
    var contact: String? = null

    @SerializedName("uaa")
    var uaa:Int=0

    @SerializedName("is_round")
    var isRound:Boolean=true

    var useAsAddress:Boolean=false

    /**
     * Reads fields in exactly the order writeToParcel writes them; a mismatch shifts every later
     * value.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        latitude = parcel.readDouble()
        longitude = parcel.readDouble()
        radius = parcel.readDouble()
        type = parcel.readInt()
        groupID=parcel.readLong()
        name = parcel.readString()
        contact = parcel.readString()
        // uaa itself is not parceled, so after unparceling only useAsAddress carries it and uaa
        // stays 0.
        useAsAddress = parcel.readByte() != 0.toByte()
        isRound = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeDouble(radius)
        parcel.writeInt(type)
        parcel.writeLong(groupID)
        parcel.writeString(name)
        parcel.writeString(contact)
        parcel.writeByte(if (useAsAddress) 1 else 0)
        parcel.writeByte(if (isRound) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        val REFERENCE_POINT=0
        val CHECK_POINT=1
        val CLIENT=2
        val MECHANIC=3
        val PARKING=4
        val SIX=6
        val SEVEN=7
        val LOADING_AREA=8

        @JvmField
        val CREATOR: Parcelable.Creator<POI> = object : Parcelable.Creator<POI> {
            override fun createFromParcel(parcel: Parcel): POI {
                return POI(parcel)
            }

            override fun newArray(size: Int): Array<POI?> {
                return arrayOfNulls(size)
            }
        }


        /**
         * Only codes 1 to 4 get their own drawable; every other code, including REFERENCE_POINT
         * and LOADING_AREA, falls back to ref0.
         */
        fun getResourceImg(type:Int):Int{
            if(type== CHECK_POINT)
                return R.drawable.ref1
            if(type== CLIENT)
                return R.drawable.ref2
            if(type== MECHANIC)
                return R.drawable.ref3
            if(type== PARKING)
                return R.drawable.ref4

            return R.drawable.ref0
        }



        /**
         * Returns an empty list when success is missing, null or false; fields absent from an item
         * keep the defaults above, e.g. groupID -1 and isRound true.
         */
        fun getReferencePointsList(json: JSONObject):ArrayList<POI>{
            var list=ArrayList<POI>()
            try {
                if(!json.isNull("success") && json.getBoolean("success")){
                    val dataArray=json.getJSONArray("data")
                    var size=dataArray.length()

                    var gson=Gson()
                    for(i in 0 until size){
                        val obj=dataArray.getJSONObject(i)
                        val poi=gson.fromJson(obj.toString(), POI::class.java)
                        // E.g. uaa 1 gives true; 0 or any other value gives false.
                        poi.useAsAddress=(poi.uaa==1)
                        list.add(poi)
                    }
                }

            } catch (e: JSONException) {
                // A JSON error stops parsing, and the POIs added before it are still returned.
                e.printStackTrace()
            }


            return list
        }
    }
}
