// Stand-in for the ads' GDPR consent form: a plain dialog with Consent / Do not consent; the
// answer is kept in memory.
package rs.lib.ad

import android.app.Activity
import android.app.AlertDialog
import locale.Localizer

class GdprConsentForm : IAndroidGdprController {
    /** The user's answer; null before the form was answered. */
    var consent: Boolean? = null
        private set

    override fun showConsent(activity: Activity) {
        AlertDialog.Builder(activity)
            .setTitle(Localizer.translate("Privacy and ads"))
            .setMessage(Localizer.translate("May ads use your data to be more relevant to you?"))
            .setPositiveButton(Localizer.translate("Consent")) { _, _ -> consent = true }
            .setNegativeButton(Localizer.translate("Do not consent")) { _, _ -> consent = false }
            .show()
    }
}
