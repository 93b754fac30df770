/*
 * Stores a list of Long in one text column as comma-joined numbers, for example [3, 7] as "3,7". A
 * null list and a blank string both map to an empty list.
 */
package info.obvobex.fuelapp.db

import androidx.room.TypeConverter

class LongListConverter {

    @TypeConverter
    @Suppress("unused")
    fun toList(value: String?): List<Long> {
        if (value == null || value.isBlank()) {
            return emptyList()
        }
        return value.split(",").map { it.toLong() }
    }

    @TypeConverter
    @Suppress("unused")
    fun toListString(value: List<Long>?): String {
        if (value == null) {
            return ""
        }
        return value.joinToString(separator = ",")
    }

}
