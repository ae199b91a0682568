/*
 * Launches the system folder picker through ActivityResultController and turns its answer into a
 * Status on onResult. request adds a one-shot listener to the controller before starting the
 * intent, so the listener is in place for that launch's result and is dropped after it.
 */
package ui

import android.content.Intent
import androidx.fragment.app.Fragment
import core.Logger
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import yo.lib.mp.model.landscapeStorage
import yo.lib.mp.model.storage.YoStorage

/**
 * Lets the user pick the folder where landscapes are stored (Storage Access Framework). onResult
 * gets Status.OK once the folder is kept, else Status.CANCELLED.
 */
class StorageFolderRequest(private val fragment: Fragment, private val controller: ActivityResultController) {
    enum class Status {
        OK,
        CANCELLED
    }

    val onResult = Signal<Status>()

    fun request(reason: StorageRequestReason) {
        Logger.log("StorageFolderRequest", "request: reason=$reason")
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        controller.onResult.addOnce(EventListener { result ->
            val uri = result?.data?.data
            if (result == null || !result.isOk || uri == null) {
                onResult.dispatch(Status.CANCELLED)
                return@EventListener
            }
            val flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            // Taking the persistable grant keeps read and write access to the tree after the app
            // restarts; storing the uri string alone would not.
            fragment.requireContext().contentResolver.takePersistableUriPermission(uri, flags)
            YoStorage.landscapeStorage.folderUri = uri.toString()
            onResult.dispatch(Status.OK)
        })
        controller.start(fragment, intent)
    }
}
