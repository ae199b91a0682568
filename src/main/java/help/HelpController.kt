/*
 * Builds a help dialog of three translated paragraphs on the main fragment's activity. It keeps
 * the dialog in a field so dispose() can close it quietly.
 */
package help

import androidx.appcompat.app.AlertDialog
import app.landscape.MainFragment
import locale.Localizer
import rs.lib.mp.event.Signal

/**
 * Opens the help dialog; onClose is dispatched when it closes.
 */
class HelpController(private val fragment: MainFragment) {
    val onClose = Signal<Any?>()
    private var dialog: AlertDialog? = null

    fun open() {
        val text = Localizer.translate("Swipe the landscape left and right to move through the day and the forecast.") + "\n\n" +
            Localizer.translate("Tap the location name to search for another place.") + "\n\n" +
            Localizer.translate("Open the menu to change the landscape, share the screen or set an alarm.")
        val dialog = AlertDialog.Builder(fragment.requireActivity())
            .setTitle(Localizer.translate("Help"))
            .setMessage(text)
            .setPositiveButton(Localizer.translate("Close"), null)
            .create()
        // Any dismissal, whether the Close button or otherwise, reaches this listener, which
        // clears the field and dispatches onClose.
        dialog.setOnDismissListener {
            this.dialog = null
            onClose.dispatch()
        }
        this.dialog = dialog
        dialog.show()
    }

    fun dispose() {
        // Does nothing when no dialog is open.
        val dialog = dialog ?: return
        this.dialog = null
        // The listener is removed first, so closing through dispose() does not dispatch onClose.
        dialog.setOnDismissListener(null)
        dialog.dismiss()
    }
}
