/*
 * Stateless Android queries and helpers: notification state, TV detection, installed packages, a
 * location settings intent and a URL query parser. Most read only the Context or Activity they are
 * given; isLeanback reads the App context.
 */
package support

import android.app.Activity
import android.app.NotificationManager
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import host.App

object AndroidUtil {
    fun isNotificationChannelEnabled(context: Context, channelId: String): Boolean {
        // Android versions before 8 have no notification channels, so a channel counts as enabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true
        }
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A channel that was never created counts as disabled, and a channel the user blocked
        // reads as IMPORTANCE_NONE.
        val channel = manager.getNotificationChannel(channelId) ?: return false
        return channel.importance != NotificationManager.IMPORTANCE_NONE
    }

    fun areNotificationsEnabled(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    fun createLocationSettingsIntent(activity: Activity): Intent {
        return Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
    }

    /**
     * True only in the television UI mode; isLeanback checks the device's leanback feature
     * instead.
     */
    fun isTv(context: Context): Boolean {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }

    fun isPackageInstalled(activity: Activity, packageName: String): Boolean {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, and
        // that case gives false.
        return try {
            activity.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * "a=1&b=x%20y" gives {a=1, b=x y}; a key without "=" maps to "".
     */
    fun parseQuery(query: String?): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        if (query.isNullOrEmpty()) {
            return map
        }
        for (pair in query.split("&")) {
            // Empty pieces, as from "a=1&&b=2" or a trailing "&", are skipped.
            if (pair.isEmpty()) continue
            // Only the first "=" splits a piece, so "a=b=c" maps a to "b=c".
            val index = pair.indexOf('=')
            val key = if (index == -1) pair else pair.substring(0, index)
            val value = if (index == -1) "" else pair.substring(index + 1)
            // A repeated key keeps its first position in the map but takes its last value.
            map[Uri.decode(key)] = Uri.decode(value)
        }
        return map
    }

    fun isLeanback(): Boolean {
        return App.get().packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
    }
}
