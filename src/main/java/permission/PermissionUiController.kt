package permission

import androidx.fragment.app.Fragment
import permissions.PermissionCallback

/**
 * Asks permissions through the fragment and hands the answer to the callback of its request code.
 */
class PermissionUiController(val fragment: Fragment) {
    private val callbacks = HashMap<Int, PermissionCallback>()

    fun requestPermissions(requestCode: Int, permissions: Array<String>, callback: PermissionCallback) {
        callbacks[requestCode] = callback
        fragment.requestPermissions(permissions, requestCode)
    }

    fun isOwnRequest(requestCode: Int): Boolean = callbacks.containsKey(requestCode)

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        callbacks.remove(requestCode)?.onResult(grantResults)
    }

    fun dispose() {
        callbacks.clear()
    }
}
