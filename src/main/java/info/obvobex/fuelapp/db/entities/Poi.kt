/*
 * Room entity and Parcelable for a point of interest that is either a circle around its centre or
 * a polygon described by a corners string; Gson maps the "y" and "x" keys to latitude and
 * longitude. calculateBounds must run before a Poi is stored, because it writes the four bounds
 * fields that the DAO's location queries and the composite index use. bounds() picks the circle or
 * polygon box and falls back to the circle when no corner parses. The parcel code writes and reads
 * all 13 fields in one fixed order, so both sides must change together.
 */
package info.obvobex.fuelapp.db.entities

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.gson.annotations.SerializedName
import com.google.maps.android.SphericalUtil
import kotlin.math.sqrt

/**
 * The composite index covers the four bounds columns that the DAO's range queries filter on.
 */
@Entity(
    tableName = "pois",
    indices = [
        Index("southWestLatitude", "southWestLongitude", "northEastLatitude", "northEastLongitude")
    ]
)
/**
 * radius is passed to SphericalUtil.computeOffset as metres. isRound 1 means a circle, and any
 * other value means a polygon. The four bounds vars hold whatever the caller passes until
 * calculateBounds overwrites them.
 */
data class Poi (
    @PrimaryKey @SerializedName("id") val id: Long,
    val name: String,
    @SerializedName("y") val latitude: Double,
    @SerializedName("x") val longitude: Double,
    val radius: Double = 10.0,
    @SerializedName("is_round") val isRound: Int = 1,
    @SerializedName("group_id") @ColumnInfo(name = "group_id") val groupID: Long = 0,
    val corners: String,
    val area: Double,
    var southWestLatitude: Double,
    var southWestLongitude: Double,
    var northEastLatitude: Double,
    var northEastLongitude: Double
): Parcelable {

    /**
     * Mutates this instance. Because the bounds are constructor properties, equals and hashCode of
     * the data class change as well.
     */
    fun calculateBounds() {
        bounds().run {
            southWestLatitude = this.southwest.latitude
            southWestLongitude = this.southwest.longitude
            northEastLatitude = this.northeast.latitude
            northEastLongitude = this.northeast.longitude
        }
    }

    private fun bounds(): LatLngBounds {
        val poiLatLng = LatLng(latitude, longitude)
        // A non-round poi whose corners give no vertex, for example an empty string, still gets a
        // circle box from its radius.
        return if (isRound == 1) {
            circleBounds(poiLatLng, radius)
        } else {
            val vertices = parseVertices()

            if (vertices.isNotEmpty())
                polygonBounds(poiLatLng, vertices)
            else
                circleBounds(poiLatLng, radius)

        }
    }

    // Square enclosing the circle plus a 100 m margin, spanned by its NE and SW diagonal corners.
    private fun circleBounds(location: LatLng, poiRadius: Double): LatLngBounds {
        val builder = LatLngBounds.Builder()
        // The box corner is offset along the diagonal by √2 times (radius + 100). For radius 10
        // that is about 155.6 m at 45° and 225°, which is roughly 110 m north and east, and 110 m
        // south and west.
        val circleCorner = sqrt(2.0)*(poiRadius + 100)
        val neCorner = SphericalUtil.computeOffset(location, circleCorner, 45.0)
        val swCorner = SphericalUtil.computeOffset(location, circleCorner, 225.0)
        builder.include(neCorner)
        builder.include(swCorner)
        return builder.build()
    }

    private fun polygonBounds(location: LatLng, vertices: ArrayList<LatLng>?): LatLngBounds {
        val builder = LatLngBounds.Builder()

        val centerBuilder = LatLngBounds.Builder()
        // location is only included when vertices is null. The box is built from the vertices
        // alone, so it depends on their extent and not on the poi's centre.
        vertices?.run { forEach { centerBuilder.include(it) } }
            ?: centerBuilder.include(location)
        val polygonCenter = centerBuilder.build()

        // 142 m along the diagonal moves each corner about 100 m on each axis (142 / √2 ≈ 100.4),
        // matching the 100 m margin used for circles.
        val circleCorner = 142.0
        val neCorner = SphericalUtil.computeOffset(polygonCenter.northeast, circleCorner, 45.0)
        val swCorner = SphericalUtil.computeOffset(polygonCenter.southwest, circleCorner, 225.0)

        builder.include(neCorner)
        builder.include(swCorner)

        return builder.build()
    }




    // Corners are comma separated "longitude latitude" pairs, optionally wrapped in "((...))".
    private fun parseVertices(): ArrayList<LatLng> {
        val result = ArrayList<LatLng>()

        if (corners.isNotEmpty()) {
            // Text between the first "((" and the last "))" is kept, so "((10 50, 11 51))" becomes
            // "10 50, 11 51".
            val cornersText: String = if (corners.contains("(("))
                corners.substring(corners.indexOf("((") + 2, corners.lastIndexOf("))"))
            else
                corners

            // dropLastWhile removes only trailing empty pieces, such as the one left by a final
            // comma. Empty pieces elsewhere give a single token and are skipped below.
            val cornerStrings = cornersText.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()

            cornerStrings.forEach {
                val corner = it.trim()
                val coordinates = corner.split(" +".toRegex())
                try {
                    // The first token is longitude and the second latitude, so "10 50" becomes
                    // LatLng(50, 10). Extra tokens are ignored. A piece with fewer than two tokens
                    // is dropped silently, and a non-numeric one is logged and dropped.
                    if (coordinates.count() >= 2) result.add(LatLng(coordinates[1].toDouble(), coordinates[0].toDouble()))
                } catch (error: NumberFormatException) {
                    error.printStackTrace()
                }
            }

        }

        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here must match the read order in Creator.createFromParcel exactly.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeLong(id)
            writeString(name)
            writeDouble(latitude)
            writeDouble(longitude)
            writeDouble(radius)
            writeInt(isRound)
            writeLong(groupID)
            writeString(corners)
            writeDouble(area)
            writeDouble(southWestLatitude)
            writeDouble(southWestLongitude)
            writeDouble(northEastLatitude)
            writeDouble(northEastLongitude)
        }
    }

    class Creator : Parcelable.Creator<Poi> {
        override fun createFromParcel(source: Parcel): Poi {
            // Reads follow writeToParcel's order. Both strings are asserted non-null with !!, so a
            // parcel carrying a null there throws.
            return  Poi(
                source.readLong(),
                source.readString()!!,
                source.readDouble(),
                source.readDouble(),
                source.readDouble(),
                source.readInt(),
                source.readLong(),
                source.readString()!!,
                source.readDouble(),
                source.readDouble(),
                source.readDouble(),
                source.readDouble(),
                source.readDouble()
            )
        }

        override fun newArray(size: Int): Array<Poi?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Poi> = Creator()
    }
}
