/*
 * Describes one entry of a JSON Schema properties object, filled by Gson from the entry's JSON
 * text and passed between components through Android Parcels. mapFromJson walks each key of a
 * JSONObject, parses its value with fromJson and collects the results by key. writeToParcel and
 * CREATOR share one field order, with 0 or 1 presence flags for the optional limits.
 */
package info.obvobex.lib.pois.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * An item in a JsonSchema list of properties
 */
class PoiJsonSchemaItem(@SerializedName("type") private val rawType: String,
                        val maxLength: Int?,
                        val maximum: Long?): Parcelable {
	/**
	 * Lowercased with the default locale on each read, so "String" and "STRING" both give
	 * "string", while rawType keeps the text as given.
	 */
	val type: String
		get() = rawType.lowercase(Locale.getDefault())

	override fun describeContents(): Int =
		0

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(rawType)
		if (maxLength == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(maxLength)
		}
		if (maximum == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeLong(maximum)
		}
	}

	companion object {
		@JvmField
		val CREATOR = object : Parcelable.Creator<PoiJsonSchemaItem> {
			override fun createFromParcel(parcel: Parcel): PoiJsonSchemaItem =
				PoiJsonSchemaItem(
					parcel.readString()!!,
					if (parcel.readInt() == 0) null else parcel.readInt(),
					if (parcel.readInt() == 0) null else parcel.readLong()
				)

			override fun newArray(size: Int): Array<PoiJsonSchemaItem?> =
				Array(size) { null }
		}

		fun fromJson(gson: Gson, jsonString: String): PoiJsonSchemaItem? =
			gson.fromJson(jsonString, PoiJsonSchemaItem::class.java)

		fun mapFromJson(gson: Gson, jsonObject: JSONObject): Map<String, PoiJsonSchemaItem> {
			val out = mutableMapOf<String, PoiJsonSchemaItem>()
			try {
				for (key in jsonObject.keys()) {
					val item = fromJson(gson, jsonObject[key].toString())
					if (item != null) {
						out[key] = item
					}
				}
			} catch (ex: JSONException) {
				ex.printStackTrace()
			}
			return out
		}
	}
}
