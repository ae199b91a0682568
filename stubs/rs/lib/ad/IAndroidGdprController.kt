// Stand-in for the ads' GDPR consent controller (no ad network here).
package rs.lib.ad

import android.app.Activity

interface IAndroidGdprController {
    /** Opens the consent form. */
    fun showConsent(activity: Activity)
}
