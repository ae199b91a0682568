/*
 * A service that refuses binding: onBind returns null, so clients cannot bind to it.
 */
package yo.host.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Keeps the ongoing (status bar) notification.
 */
class OngoingNotificationService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        var isLoggingEnabled = false
    }
}
