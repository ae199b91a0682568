package app.landscape

import android.app.AlertDialog
import core.Logger
import locale.Localizer
import runtime.Threads
import runtime.UiTask

/**
 * Debug menu "timeSwipeTutorial": starts the time-swipe tutorial (the engine's on-screen hint) on
 * the window's thread, then closes the menu dialog on the main thread.
 */
class TimeSwipeCallback(private val menu: DebugMenu, private val dialog: AlertDialog) : UiTask() {
    override fun run() {
        Logger.log("TimeSwipeCallback", "time swipe tutorial requested, window=${menu.controller}")
        menu.controller.stageController.screen.showMessage(Localizer.translate("Swipe the landscape left and right to change the time"))
        Threads.main().launch {
            dialog.dismiss()
        }
    }
}
