/*
 * Wraps a Handler on one looper, to post work to that thread and to check whether code is running
 * on it.
 */
package rs.lib.mp.thread

import android.os.Handler
import android.os.Looper
import runtime.UiTask

/**
 * Runs work on one Android looper. Posted work is dropped once the controller is disposed.
 */
class ThreadController(val name: String, looper: Looper) {
    private val handler = Handler(looper)
    var isDisposed = false
        private set

    fun post(task: UiTask) = post { task.run() }

    fun post(block: () -> Unit) {
        // Checked both when the work is posted and when it runs, so work queued before dispose()
        // is skipped even if it is still in the queue.
        if (isDisposed) return
        handler.post { if (!isDisposed) block() }
    }

    fun launch(block: () -> Unit) = post(block)

    fun isCurrent(): Boolean = Looper.myLooper() == handler.looper

    fun assertThread() {
        check(isCurrent()) { "Not on the $name thread" }
    }

    fun dispose(clearQueue: Boolean = false) {
        isDisposed = true
        // clearQueue also removes every pending callback and message from the handler.
        if (clearQueue) handler.removeCallbacksAndMessages(null)
    }
}
