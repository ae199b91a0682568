/*
 * Static methods for Java callers: the debug flag from DebugFlags and the installed version code.
 */
package platform

import android.app.Activity
import androidx.core.content.pm.PackageInfoCompat
import runtime.DebugFlags

/** Facts about this build of the app. */
object BuildInfo {
    @JvmStatic
    fun isDebug(): Boolean = DebugFlags.isDebug

    /**
     * The long version code is cut to an Int.
     */
    @JvmStatic
    fun getVersionCode(activity: Activity): Int =
        PackageInfoCompat.getLongVersionCode(activity.packageManager.getPackageInfo(activity.packageName, 0)).toInt()
}
