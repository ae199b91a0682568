/*
 * Packs a location's coordinates and its optional id into a Bundle, under the key constants that
 * the reading side looks up.
 */
package radar

import android.os.Bundle

/**
 * The extras RadarActivity opens with.
 */
object RadarParams {
    const val LATITUDE = "latitude"
    const val LONGITUDE = "longitude"
    const val LOCATION_ID = "location_id"

    fun create(lat: Double, lon: Double, locationId: String?): Bundle {
        val bundle = Bundle()
        bundle.putDouble(LATITUDE, lat)
        bundle.putDouble(LONGITUDE, lon)
        // A null locationId is stored as a null string extra.
        bundle.putString(LOCATION_ID, locationId)
        return bundle
    }
}
