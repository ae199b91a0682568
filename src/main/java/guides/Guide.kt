/*
 * Holds the started, finished, cancelled and disposed flags of one guide and calls the subclass
 * hooks in step with them.
 */
package guides

import app.guide.AndroidGuideController
import app.landscape.MainScreen
import rs.lib.mp.event.Signal
import runtime.Threads

/**
 * One guide run: start() runs doStart(), then launch() at once when [instant], else on the next
 * main-thread turn. finish() (or cancel()) ends it once: doFinish(), onFinish, then doDispose().
 */
abstract class Guide(val controller: AndroidGuideController) {
    val onFinish = Signal<Any?>()
    var instant = false
    var isForced = false
    var isStarted = false
        private set
    var isFinished = false
        private set
    var isCancelled = false
        private set
    private var isDisposed = false

    val logText: String
        get() = "guide=${javaClass.simpleName}, instant=$instant, isForced=$isForced, isStarted=$isStarted, " +
            "isFinished=$isFinished, isCancelled=$isCancelled"

    /**
     * The window the guide runs in.
     */
    fun requireController(): MainScreen = controller.window

    fun start() {
        check(!isStarted) { "Guide already started" }
        isStarted = true
        doStart()
        // doStart() may call finish() itself, and then launch() is skipped.
        if (isFinished) {
            return
        }
        if (instant) {
            launch()
            return
        }
        // The posted launch checks again, since the guide can be finished or cancelled before the
        // main-thread turn comes.
        Threads.main().post {
            if (!isFinished) {
                launch()
            }
        }
    }

    fun cancel() {
        if (isFinished) {
            return
        }
        // Set before finish(), so doFinish() and onFinish listeners can tell a cancel from a
        // normal end.
        isCancelled = true
        finish()
    }

    fun finish() {
        if (isFinished) {
            return
        }
        // Set before the hooks run, so a finish() or cancel() called again from doFinish() or a
        // listener returns at once.
        isFinished = true
        doFinish()
        onFinish.dispatch(this)
        dispose()
    }

    /**
     * Can also be called without finishing; either way doDispose() runs at most once.
     */
    fun dispose() {
        if (isDisposed) {
            return
        }
        isDisposed = true
        doDispose()
    }

    protected open fun launch() {
    }

    protected open fun doStart() {
    }

    protected open fun doFinish() {
    }

    protected open fun doDispose() {
    }
}
