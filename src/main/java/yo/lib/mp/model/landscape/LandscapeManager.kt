package yo.lib.mp.model.landscape

import timing.TimeUtil
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfoCollection

/** Which landscape each location shows. */
class LandscapeManager {
    /**
     * The landscape chosen for the location: "" when none was chosen, "#random" for a daily
     * random one. The geo location keeps its own choice.
     */
    fun findLandscapeIdForLocationId(locationId: String): String {
        val locationManager = YoModel.locationManager
        if (locationManager.isGeoHome(locationId)) {
            return locationManager.geoLocationInfo.landscape ?: ""
        }
        val resolvedId = locationManager.resolveId(locationId) ?: return ""
        return LocationInfoCollection.get(resolvedId)?.landscapeId ?: ""
    }

    /** The landscape to show for the location. */
    fun resolveLandscapeIdForLocationId(locationId: String): String = resolveLandscapeId(findLandscapeIdForLocationId(locationId))

    /** The landscape a choice shows: the default for "", a shipped one for "#random". */
    fun resolveLandscapeId(id: String): String {
        if (id == "") return NativeLandscapeIds.DEFAULT_ID
        if (id == "#random") {
            val ids = NativeLandscapeIds.IDS
            return ids[((TimeUtil.now() / DAY) % ids.size).toInt()]
        }
        return id
    }

    companion object {
        private const val DAY = 24 * 60 * 60 * 1000L
    }
}
