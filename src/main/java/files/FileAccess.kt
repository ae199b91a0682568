package files

import android.app.Activity
import android.net.Uri
import java.io.File

object FileAccess {
    /**
     * A file: URI is checked on the file; any other URI by opening it.
     */
    fun canRead(activity: Activity, uri: Uri): Boolean {
        if (uri.scheme == "file") {
            return File(uri.path ?: return false).canRead()
        }
        return try {
            activity.contentResolver.openInputStream(uri)?.close()
            true
        } catch (e: Exception) {
            false
        }
    }
}
