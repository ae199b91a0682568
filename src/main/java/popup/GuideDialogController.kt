package popup

import app.landscape.MainScreen

/**
 * Makes the guide dialogs of one window.
 */
class GuideDialogController(val window: MainScreen) {
    fun createDialog(): GuideDialog = GuideDialog(window.activity)
}
