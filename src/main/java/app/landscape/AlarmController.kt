package app.landscape

import android.app.AlertDialog
import android.content.Intent
import android.text.format.DateFormat
import core.Logger
import java.util.Date
import locale.Localizer
import provider.AlarmInstance

/**
 * Shows a ringing alarm as a dialog with a Dismiss button. Back, leaving the screen (onStop) and
 * dispose dismiss it as well.
 */
class AlarmController(private val fragment: MainFragment) {
    private var dialog: AlertDialog? = null

    fun showAlarm(alarm: AlarmInstance) {
        Logger.log("AlarmController", "showAlarm: id=${alarm.id}")
        show()
    }

    /**
     * The alarm-triggered intent; its data, when present, names the alarm.
     */
    fun handleIntent(intent: Intent) {
        Logger.log("AlarmController", "handleIntent: ${intent.data}")
        show()
    }

    fun onBackPressed(): Boolean {
        if (dialog == null) {
            return false
        }
        dismiss()
        return true
    }

    /**
     * The alarm keeps ringing while paused, e.g. behind the lock screen.
     */
    fun onPause() {
        if (dialog != null) {
            Logger.log("AlarmController", "onPause: still ringing")
        }
    }

    fun onStop() {
        dismiss()
    }

    fun dispose() {
        dismiss()
    }

    private fun show() {
        dialog?.dismiss()
        val activity = fragment.requireActivity()
        val time = DateFormat.getTimeFormat(activity).format(Date())
        dialog = AlertDialog.Builder(activity)
            .setTitle(Localizer.translate("Alarm"))
            .setMessage(time)
            .setCancelable(false)
            .setPositiveButton(Localizer.translate("Dismiss")) { _, _ -> dismiss() }
            .show()
    }

    private fun dismiss() {
        val dialog = dialog ?: return
        this.dialog = null
        dialog.dismiss()
        Logger.log("AlarmController", "alarm dismissed")
    }
}
