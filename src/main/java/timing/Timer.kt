/*
 * Drives a repeating tick with one Runnable that reposts itself on a main-looper Handler. start()
 * resets the count, and stop() removes the pending tick.
 */
package timing

import android.os.Handler
import android.os.Looper
import rs.lib.mp.event.Signal

/**
 * Ticks after each delay, repeatCount times (0 repeats forever), on the main looper.
 */
class Timer(private val delayMs: Long, private val repeatCount: Int) {
    val onTick = Signal<Any?>()
    private val handler = Handler(Looper.getMainLooper())
    private var count = 0
    var isRunning = false
        private set

    private val tick = object : Runnable {
        override fun run() {
            // With repeatCount 3, the third tick clears isRunning and posts nothing more.
            count++
            if (repeatCount != 0 && count >= repeatCount) {
                isRunning = false
            } else {
                handler.postDelayed(this, delayMs)
            }
            // The dispatch comes after the repost, so a listener that calls stop() removes the
            // tick just posted.
            onTick.dispatch(null)
        }
    }

    fun start() {
        // Clearing a pending tick first keeps a restart from running two chains.
        stop()
        count = 0
        isRunning = true
        handler.postDelayed(tick, delayMs)
    }

    fun stop() {
        isRunning = false
        handler.removeCallbacks(tick)
    }
}
