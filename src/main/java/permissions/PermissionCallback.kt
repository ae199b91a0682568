/*
 * Takes the grant results of one answered permission request.
 */
package permissions

fun interface PermissionCallback {
    fun onResult(grantResults: IntArray)
}
