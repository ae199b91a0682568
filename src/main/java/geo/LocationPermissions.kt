/*
 * Gives the fine and coarse location permissions as one array, to request together.
 */
package geo

import android.Manifest

object LocationPermissions {
    fun get(): Array<String> = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
}
