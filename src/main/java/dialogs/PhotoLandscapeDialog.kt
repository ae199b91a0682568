package dialogs

import androidx.appcompat.app.AlertDialog
import app.guide.AndroidGuideController
import locale.Localizer

/**
 * Invites the user to make a landscape from a photo; the button opens the photo editor.
 */
class PhotoLandscapeDialog(private val controller: AndroidGuideController) {
    @JvmField
    var cancelable = false

    fun show() {
        val fragment = controller.mainFragment
        AlertDialog.Builder(fragment.requireActivity())
            .setTitle(Localizer.translate("Make a landscape from your photo"))
            .setMessage(Localizer.translate("Take a photo of your street or your garden and watch the live weather in it."))
            .setPositiveButton(Localizer.translate("Open photo")) { _, _ -> fragment.openPhotoInSkyEraser(null) }
            .setNegativeButton(Localizer.translate("Later"), null)
            .setCancelable(cancelable)
            .show()
    }
}
