package util

import android.content.pm.PackageManager

object PermissionUtil {
    /**
     * True when every entry is granted; an empty array also gives true.
     */
    @JvmStatic
    fun allGranted(grantResults: IntArray): Boolean = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
}
