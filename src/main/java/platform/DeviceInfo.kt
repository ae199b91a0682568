package platform

import android.os.Build
import host.App

/** The device's model and screen. */
object DeviceInfo {
    /** A tablet: the smallest screen side is at least 600dp. */
    @JvmStatic
    fun isTablet(): Boolean = App.get().resources.configuration.smallestScreenWidthDp >= 600

    /** A text summary for the debug log. */
    @JvmStatic
    fun dump(): String {
        val metrics = App.get().resources.displayMetrics
        return "manufacturer=" + Build.MANUFACTURER + "\n" +
            "model=" + Build.MODEL + "\n" +
            "sdk=" + Build.VERSION.SDK_INT + "\n" +
            "screen=" + metrics.widthPixels + "x" + metrics.heightPixels + ", density=" + metrics.density + "\n" +
            "tablet=" + isTablet()
    }
}
