/*
 * Gson fills name and color from the JSON keys n and c.
 */
package info.obvobex.fuelapp.model

import com.google.gson.annotations.SerializedName

data class PoiGroup(val id:Long, @SerializedName("n") val name:String,@SerializedName("c") val color:String)
