package permissions

import android.os.Build

object StorageAccess {
    /**
     * From Android 11 shared storage is reached through a folder the user picks (SAF).
     */
    fun isSafEnabled(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
}
