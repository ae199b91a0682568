package dialogs

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import locale.Localizer

/**
 * Shown when both the free and the full edition are installed.
 */
object EditionConflictDialog {
    fun create(activity: Activity): Dialog {
        return AlertDialog.Builder(activity)
            .setTitle(Localizer.translate("Two editions installed"))
            .setMessage(Localizer.translate("Both the free and the full edition of the app are installed. Please remove one of them."))
            .setPositiveButton(Localizer.translate("OK"), null)
            .create()
    }
}
