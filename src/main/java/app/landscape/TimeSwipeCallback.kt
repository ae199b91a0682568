package app.landscape

import android.app.AlertDialog
import core.Logger
import runtime.Threads
import runtime.UiTask

/**
 * Debug menu "timeSwipeTutorial": logs the time-swipe tutorial request on the window's thread,
 * then closes the menu dialog on the main thread.
 */
class TimeSwipeCallback(private val menu: DebugMenu, private val dialog: AlertDialog) : UiTask() {
    override fun run() {
        Logger.log("TimeSwipeCallback", "time swipe tutorial requested, window=${menu.controller}")
        Threads.main().launch {
            dialog.dismiss()
        }
    }
}
