/*
 * Builds an AlertDialog on the controller fragment's activity with the caller's message followed
 * by a fixed hint. setMessage() must come before show(), and the message is empty otherwise. Allow
 * passes ACCESS_BACKGROUND_LOCATION to the controller's request under requestCode. Cancel only
 * closes the dialog.
 */
package host

import android.Manifest
import android.app.AlertDialog
import android.content.pm.PackageManager
import core.Logger
import locale.Localizer
import permission.PermissionUiController
import rs.lib.mp.event.Signal

/**
 * Explains why the location is needed in the background; its button asks
 * ACCESS_BACKGROUND_LOCATION under the given request code. onClose fires when the dialog is gone.
 */
class PermissionDialog(private val controller: PermissionUiController, private val requestCode: Int) {
    val onClose = Signal<Any?>()
    private var message = ""
    private var dialog: AlertDialog? = null

    fun setMessage(message: String) {
        this.message = message
    }

    fun show() {
        val dialog = AlertDialog.Builder(controller.fragment.requireActivity())
            .setTitle(Localizer.translate("Location access"))
            .setMessage(message + "\n\n" + Localizer.translate("Allow location access all the time to fix it."))
            .setPositiveButton(Localizer.translate("Allow")) { _, _ -> requestBackgroundLocation() }
            .setNegativeButton(Localizer.translate("Cancel"), null)
            .create()
        // Runs on every close, including after Allow, so onClose does not mean the permission was
        // granted.
        dialog.setOnDismissListener {
            this.dialog = null
            onClose.dispatch(null)
        }
        this.dialog = dialog
        dialog.show()
    }

    fun cancel() {
        // Does nothing when no dialog is showing; a cancelled dialog is dismissed, so onClose
        // still fires.
        dialog?.cancel()
    }

    private fun requestBackgroundLocation() {
        // The outcome is only logged: granted only when the first result is PERMISSION_GRANTED,
        // and an empty result array counts as not granted.
        controller.requestPermissions(requestCode, arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) { grantResults ->
            Logger.log("PermissionDialog", "background location granted=" + (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED))
        }
    }
}
