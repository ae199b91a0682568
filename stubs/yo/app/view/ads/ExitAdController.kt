// Stand-in for the exit ad: no ad network here, so the exit confirmation is a plain dialog with an
// ad placeholder. Exit closes the app, Cancel stays.
package yo.app.view.ads

import android.app.AlertDialog
import app.landscape.MainFragment
import locale.Localizer
import yo.activity.MainActivity

class ExitAdController(private val fragment: MainFragment) {
    /** The open confirmation, for a run to read. */
    var dialog: AlertDialog? = null
        private set
    var isAdLoaded = false
        private set

    /** Loads the ad shown in the dialog (here: the placeholder is ready at once). */
    fun start() {
        isAdLoaded = true
    }

    fun openDialog() {
        if (dialog != null) return
        val builder = AlertDialog.Builder(fragment.requireActivity())
        builder.setTitle(Localizer.translate("Exit?"))
        builder.setMessage(Localizer.translate("Advertisement"))
        builder.setPositiveButton(Localizer.translate("Exit")) { _, _ -> (fragment.requireActivity() as MainActivity).exit() }
        builder.setNegativeButton(Localizer.translate("Cancel"), null)
        builder.setOnDismissListener { dialog = null }
        dialog = builder.show()
    }

    fun dispose() {
        dialog?.dismiss()
        dialog = null
        isAdLoaded = false
    }
}
