package platform

import android.content.pm.PackageManager
import android.os.Build
import host.App

/** Queries about the device and the OS build the app runs on. */
object Platform {
    /** A device made by Google (Pixel and the like). */
    @JvmStatic
    fun isGoogleDevice(): Boolean = Build.MANUFACTURER.equals("Google", ignoreCase = true)

    /** An OS build with Google Play: the Play Store app is installed. */
    @JvmStatic
    fun isGoogleBuild(): Boolean = try {
        App.get().packageManager.getPackageInfo("com.android.vending", 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
