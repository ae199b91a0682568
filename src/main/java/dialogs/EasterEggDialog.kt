package dialogs

import androidx.appcompat.app.AlertDialog
import app.guide.AndroidGuideController
import locale.Localizer

/**
 * Announces the easter egg hunt; the button opens the landscapes, where the eggs are hidden.
 */
class EasterEggDialog(private val controller: AndroidGuideController) {
    @JvmField
    var cancelable = false

    fun show() {
        AlertDialog.Builder(controller.mainFragment.requireActivity())
            .setTitle(Localizer.translate("Easter egg hunt"))
            .setMessage(Localizer.translate("Easter eggs are hidden in the landscapes. Can you find them?"))
            .setPositiveButton(Localizer.translate("Look for eggs")) { _, _ -> controller.window.openLandscapeOrganizer() }
            .setNegativeButton(Localizer.translate("Later"), null)
            .setCancelable(cancelable)
            .show()
    }
}
