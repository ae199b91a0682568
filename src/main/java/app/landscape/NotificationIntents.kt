package app.landscape

import android.content.Intent

object NotificationIntents {
    /**
     * Every notification's launch intent carries its action id (logged by NotificationHandler).
     */
    @JvmStatic
    fun isNotificationIntent(intent: Intent): Boolean {
        return intent.hasExtra(NotificationExtras.EXTRA_ACTION_ID)
    }
}
