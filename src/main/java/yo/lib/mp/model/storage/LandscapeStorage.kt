package yo.lib.mp.model.storage

import android.net.Uri
import yo.lib.mp.model.YoModel

/**
 * The folder the user picked for landscape files (a storage-access tree URI string), kept in the
 * preferences. It is available while the app still holds a persisted write permission for it.
 */
class LandscapeStorage {
    var folderUri: String?
        get() = YoModel.prefs.getString("storage.landscapeFolder", null)
        set(value) {
            YoModel.prefs.edit().putString("storage.landscapeFolder", value).apply()
        }

    fun isInitialized(): Boolean = folderUri != null

    fun isStorageDirAvailable(): Boolean {
        val uri = Uri.parse(folderUri ?: return false)
        return YoModel.context.contentResolver.persistedUriPermissions.any { it.uri == uri && it.isWritePermission }
    }

    fun forgetCurrentStorageFolder() {
        folderUri = null
    }
}
