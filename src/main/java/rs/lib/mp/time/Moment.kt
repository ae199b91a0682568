package rs.lib.mp.time

import rs.lib.mp.event.Signal
import timing.TimeUtil

/**
 * A point in time for a location: live (now) or fixed. Local times are milliseconds read in
 * UTC fields (see TimeUtil); timeZone is the location's offset in hours. apply() fires onChange.
 */
class Moment {
    val onChange = Signal<Any?>()
    var timeZone = 0f

    private var live = true
    private var gmt = 0L

    private val offset: Long
        get() = (timeZone * HOUR).toLong()

    fun isLive(): Boolean = live

    fun gmtTime(): Long = if (live) TimeUtil.now() else gmt

    fun localTime(): Long = gmtTime() + offset

    fun setNow() {
        live = true
    }

    fun setLocalTime(time: Long) {
        live = false
        gmt = time - offset
    }

    /** Moves to the given local day (its midnight or any time in it), keeping the time of day. */
    fun setLocalDay(day: Long) {
        val timeOfDay = Math.floorMod(localTime(), DAY)
        setLocalTime(Math.floorDiv(day, DAY) * DAY + timeOfDay)
    }

    fun isToday(): Boolean = dayOf(localTime()) == dayOf(TimeUtil.now() + offset)

    fun isTomorrow(): Boolean = dayOf(localTime()) == dayOf(TimeUtil.now() + offset) + 1

    fun apply() {
        onChange.dispatch(null)
    }

    private fun dayOf(time: Long): Long = Math.floorDiv(time, DAY)

    companion object {
        private const val HOUR = 60 * 60 * 1000L
        private const val DAY = 24 * HOUR
    }
}
