package request

import permissions.PermissionCallback

/**
 * Permissions asked for together, and who hears the answer.
 */
class PermissionRequest(val permissions: Array<String>, val callback: PermissionCallback)
