package notifications

import android.content.Context
import host.App

/**
 * The user's choice of the ongoing (status bar) notification, kept in SharedPreferences.
 */
object NotificationOptions {
    const val PREFS = "notification_options"
    const val KEY_ENABLED = "ongoing_enabled"

    fun isEnabled(): Boolean {
        return App.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, false)
    }
}
