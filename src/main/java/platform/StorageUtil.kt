package platform

import android.content.Context
import java.io.File

object StorageUtil {
    /** The app's own storage folder: external files when mounted, else internal files. */
    @JvmStatic
    fun getAppStorageDir(context: Context): File = context.getExternalFilesDir(null) ?: context.filesDir
}
