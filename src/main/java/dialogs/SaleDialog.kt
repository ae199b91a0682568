package dialogs

import androidx.appcompat.app.AlertDialog
import app.guide.AndroidGuideController
import locale.Localizer
import sale.SaleLauncher

/**
 * The sale offer from a notification; the button opens the sale purchase screen.
 */
class SaleDialog(private val controller: AndroidGuideController) {
    @JvmField
    var cancelable = false

    fun show() {
        val activity = controller.mainFragment.requireActivity()
        AlertDialog.Builder(activity)
            .setTitle(Localizer.translate("Sale"))
            .setMessage(Localizer.translate("Full Version is on sale now."))
            .setPositiveButton(Localizer.translate("Get it")) { _, _ -> SaleLauncher.open(activity, true) }
            .setNegativeButton(Localizer.translate("Later"), null)
            .setCancelable(cancelable)
            .show()
    }
}
