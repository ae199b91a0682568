package dialogs

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import locale.Localizer

/**
 * Tells which resource is missing; the app cannot run without it, so OK closes the activity.
 */
object ResourceErrorDialog {
    fun create(activity: Activity, resourceName: String): Dialog {
        return AlertDialog.Builder(activity)
            .setTitle(Localizer.translate("Resource error"))
            .setMessage(Localizer.translate("Resource not found") + ": " + resourceName + "\n" + Localizer.translate("Please reinstall the app."))
            .setPositiveButton(Localizer.translate("OK")) { _, _ -> activity.finish() }
            .setCancelable(false)
            .create()
    }
}
