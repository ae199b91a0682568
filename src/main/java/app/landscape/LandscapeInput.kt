package app.landscape

import android.content.Intent
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import yo.activity.YoActivityInputException

/**
 * What an intent asks the main screen to show: the extras of MainIntents.createLocationIntent
 * ("locationId", "date" as yyyy-MM-dd, "time" as HH:mm) and of notifications (the same location
 * and date keys, plus "landscape"). Days and times are location-local wall-clock values written
 * as GMT milliseconds; 0 means unset.
 */
class LandscapeInput {
    var locationId: String? = null
    var landscapeId: String? = null

    /** Midnight of the requested day; set when a date comes without a time. */
    var localDay = 0L

    /** The requested day (today when only a time is given) plus the time. */
    var localTime = 0L

    /** A location is asked for without a date or time. */
    var isNow = false

    /**
     * Everything else is applied before a malformed date or time throws.
     */
    @Throws(YoActivityInputException::class)
    fun parse(intent: Intent) {
        locationId = intent.getStringExtra(NotificationExtras.EXTRA_LOCATION_ID)
        landscapeId = intent.getStringExtra("landscape")
        val date = intent.getStringExtra(NotificationExtras.EXTRA_DAY)
        val time = intent.getStringExtra("time")
        isNow = locationId != null && date == null && time == null
        if (date == null && time == null) {
            return
        }
        val day = parseGmt("yyyy-MM-dd", date ?: format("yyyy-MM-dd", Date()))
        if (time == null) {
            localDay = day
            return
        }
        localTime = day + parseGmt("HH:mm", time)
    }

    private fun parseGmt(pattern: String, text: String): Long {
        val format = SimpleDateFormat(pattern, Locale.US)
        format.timeZone = TimeZone.getTimeZone("GMT")
        format.isLenient = false
        val position = ParsePosition(0)
        val date = format.parse(text, position)
        if (date == null || position.index != text.length) {
            throw YoActivityInputException("Malformed date or time: $text")
        }
        return date.time
    }

    private fun format(pattern: String, date: Date): String {
        return SimpleDateFormat(pattern, Locale.US).format(date)
    }
}
