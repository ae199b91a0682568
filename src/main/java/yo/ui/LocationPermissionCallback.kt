package yo.ui

import permissions.PermissionCallback

/**
 * A permission callback that is also told whether every location permission was granted.
 */
interface LocationPermissionCallback : PermissionCallback {
    fun onPermissionResult(isGranted: Boolean)
}
