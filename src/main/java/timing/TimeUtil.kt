package timing

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Times are milliseconds. "Gmt" values are UTC; local times are read in UTC fields as well.
 */
object TimeUtil {
    private val utc = TimeZone.getTimeZone("UTC")

    @JvmStatic
    fun now(): Long = System.currentTimeMillis()

    /** month is 1-based */
    @JvmStatic
    fun createGmt(year: Int, month: Int, day: Int): Long {
        val c = Calendar.getInstance(utc)
        c.clear()
        c.set(year, month - 1, day)
        return c.timeInMillis
    }

    @JvmStatic
    fun toGmt(time: Long): Long = time

    @JvmStatic
    fun format(time: Long): String {
        val f = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
        f.timeZone = utc
        return f.format(time)
    }

    /** 0-based month */
    @JvmStatic
    fun month(time: Long): Int = field(time, Calendar.MONTH)

    /** Day of the month, 1-based */
    @JvmStatic
    fun day(time: Long): Int = field(time, Calendar.DAY_OF_MONTH)

    /** 1-based weekday, Sunday is 1 */
    @JvmStatic
    fun weekday(time: Long): Int = field(time, Calendar.DAY_OF_WEEK)

    private fun field(time: Long, field: Int): Int {
        val c = Calendar.getInstance(utc)
        c.timeInMillis = time
        return c.get(field)
    }
}
