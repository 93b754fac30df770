package info.obvobex.fuelapp.utils

import android.content.Context
import java.util.Date

object DateUtils {

    /**
     * "Today", "Yesterday", a few days ago, or the date for anything older than a week.
     */
    fun relativeToToday(date: Date, context: Context): CharSequence =
        android.text.format.DateUtils.getRelativeTimeSpanString(
            date.time, System.currentTimeMillis(), android.text.format.DateUtils.DAY_IN_MILLIS
        )
}
