package dialogs

import android.app.AlertDialog
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import locale.Localizer
import yo.lib.mp.model.YoModelHelper

/**
 * Asks for a star rating. A rating of at least minStars opens the store rate page; a lower one
 * is thanked for.
 */
class FiveStarDialogController(private val fragment: Fragment) {
    private var minStars = 5
    private var dialog: AlertDialog? = null

    fun setMinStars(value: Int) {
        minStars = value
    }

    fun show() {
        val activity = fragment.requireActivity()
        val ratingBar = RatingBar(activity)
        ratingBar.numStars = 5
        ratingBar.stepSize = 1f
        val layout = LinearLayout(activity)
        layout.addView(ratingBar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        val dialog = AlertDialog.Builder(activity)
            .setTitle(Localizer.translate("Rate the app"))
            .setMessage(Localizer.translate("How many stars would you give the app?"))
            .setView(layout)
            .setPositiveButton(Localizer.translate("OK")) { _, _ -> onRated(ratingBar.rating.toInt()) }
            .setNegativeButton(Localizer.translate("Cancel"), null)
            .create()
        dialog.setOnDismissListener { this.dialog = null }
        this.dialog = dialog
        dialog.show()
    }

    private fun onRated(stars: Int) {
        if (stars == 0) {
            return
        }
        if (stars >= minStars) {
            YoModelHelper.openStoreRatePage(fragment.requireActivity())
            return
        }
        Toast.makeText(fragment.requireActivity(), Localizer.translate("Thank you!"), Toast.LENGTH_SHORT).show()
    }

    fun dispose() {
        dialog?.dismiss()
        dialog = null
    }
}
