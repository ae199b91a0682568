/*
 * Shows or removes a single ongoing weather notification under a fixed id, based on the user's
 * option and on whether the system allows notifications. isShown asks the system what is actually
 * posted.
 */
package ongoing

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import host.App
import locale.Localizer
import notifications.NotificationOptions
import yo.app.R

/**
 * The ongoing (status bar) notification, posted in channel "prima" under ID.
 */
object OngoingNotification {
    const val ID = 1
    const val CHANNEL_ID = "prima"

    /**
     * Reads the manager's active notifications, so it reflects what the system shows rather than
     * what update() last decided.
     */
    val isShown: Boolean
        get() = manager(App.get()).activeNotifications.any { it.id == ID }

    /**
     * Shows the notification while the option is on and notifications are allowed, else removes it.
     */
    fun update(context: Context) {
        val manager = manager(context)
        // When either check fails the notification is cancelled; cancelling one that is not posted
        // has no effect.
        if (!NotificationOptions.isEnabled() || !NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            manager.cancel(ID)
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance channel; creating it again on later calls does not add a second
            // channel.
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, Localizer.translate("Weather"), NotificationManager.IMPORTANCE_LOW))
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.notification_icon)
            .setContentTitle(Localizer.translate("Weather"))
            .setOngoing(true)
            .build()
        // Reusing ID replaces the earlier notification instead of adding another.
        manager.notify(ID, notification)
    }

    private fun manager(context: Context): NotificationManager {
        return context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }
}
