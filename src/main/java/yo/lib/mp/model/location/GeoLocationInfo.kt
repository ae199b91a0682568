package yo.lib.mp.model.location

import yo.lib.mp.model.YoModel

/**
 * The location found by geo-location, kept in the preferences; until one is found it is the
 * default home. It keeps its own landscape choice (null = none chosen).
 */
class GeoLocationInfo(private val manager: LocationManager) {
    var locationId: String? = null
        private set

    private var myLandscape: String? = null

    val landscape: String?
        get() = myLandscape

    val latitude: Double
        get() = info()?.earthPosition?.latitude ?: Double.NaN

    val longitude: Double
        get() = info()?.earthPosition?.longitude ?: Double.NaN

    private fun info(): LocationInfo? = locationId?.let { LocationInfoCollection.get(it) }

    fun setLandscape(value: String) {
        myLandscape = value
    }

    /** Records a newly found geo location. */
    fun setLocationId(value: String) {
        locationId = value
    }

    internal fun load() {
        val prefs = YoModel.prefs
        locationId = prefs.getString("geo.locationId", KnownLocations.DEFAULT_HOME_ID)
        myLandscape = prefs.getString("geo.landscape", null)
    }

    fun apply() {
        apply(true)
    }

    /** persist false keeps the change for this run only. */
    fun apply(persist: Boolean) {
        if (persist) {
            YoModel.prefs.edit().putString("geo.locationId", locationId).putString("geo.landscape", myLandscape).apply()
        }
        manager.markChanged()
    }
}
