package viewmodel

import util.PermissionUtil

/**
 * Asks the host for the location permissions; the host hands the grant results back.
 */
class PermissionDialogState(private val onGranted: (Boolean) -> Unit) {
    fun onPermissionResult(grantResults: IntArray) {
        onGranted(grantResults.isNotEmpty() && PermissionUtil.allGranted(grantResults))
    }
}
