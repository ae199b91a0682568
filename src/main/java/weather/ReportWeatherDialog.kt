/*
 * Builds the list from UserWeather.DESCRIPTIONS, with ids and titles as two arrays in the same key
 * order, so a tapped row index maps back to its weather id. send reports the id, marks
 * isWeatherSent and dismisses. onDismiss passes every dismissal, whether sent or cancelled, on to
 * onDismissListener, which can read isWeatherSent to tell the two apart.
 */
package weather

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import locale.Localizer
import yo.lib.mp.model.weather.UserWeather
import yo.lib.mp.model.weather.WeatherManager

/**
 * Offers the weather kinds; a tap sends that kind as the user's weather (counted in
 * UserWeatherOptions.reportCount) and closes the dialog.
 */
class ReportWeatherDialog : DialogFragment() {
    var onDismissListener: DialogInterface.OnDismissListener? = null
    var isWeatherSent = false
        private set

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ids = UserWeather.DESCRIPTIONS.keys.toTypedArray()
        val titles = Array(ids.size) { UserWeather.getDescriptionForId(ids[it]) }
        return AlertDialog.Builder(requireContext())
            .setTitle(Localizer.translate("What is the weather now?"))
            .setItems(titles) { _, which -> send(ids[which]) }
            .setNegativeButton(Localizer.translate("Cancel"), null)
            .create()
    }

    private fun send(weatherId: String) {
        WeatherManager.userWeather.send(weatherId)
        isWeatherSent = true
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.onDismiss(dialog)
    }
}
