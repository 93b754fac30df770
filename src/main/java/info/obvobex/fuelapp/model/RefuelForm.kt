/*
 * Collects a refuel entry and turns it into a JSON string. toJson first lets Gson write the fields
 * under their Kotlin names, then rewrites or drops single keys through JSONObject.
 */
package info.obvobex.fuelapp.model

import com.google.gson.Gson
import org.json.JSONObject

open class RefuelForm(
    open val vehicle_id: Long,
    open val vehicle_name: String,
    val licensePlate: String,
    open val total:Float=0f,
    open val liters:Float=0.0f,
    open val poi_id:Long=-1,
    val gasStationName:String="",
    val fuelType:String="",
    open val receiptId:String?=null,
    open val odometer:String="",
    open val notes:String="",
    open val timestamp:Long=System.currentTimeMillis(),
    open val app:String
) {
    fun toJson(): String {
        var obj=JSONObject(Gson().toJson(this, RefuelForm::class.java))
        // timestamp is sent in seconds
        obj.put("timestamp",timestamp/1000L)

        if(odometer.isNotEmpty()){
            // keep only the number before the first space
            val odometerNumber=odometer.substringBefore(" ")
            // E.g. "12345 km" is sent as 12345; a leading part that is not a whole number makes
            // toLong throw NumberFormatException.
            obj.put("odometer",odometerNumber.toLong())
        } else obj.remove("odometer")

        // An empty receiptId is dropped the same way as a null one.
        if(receiptId.isNullOrEmpty())
            obj.remove("receiptId")

        return obj.toString()
    }

}
