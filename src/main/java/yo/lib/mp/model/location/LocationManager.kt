package yo.lib.mp.model.location

import rs.lib.mp.event.MpEvent
import rs.lib.mp.event.Signal
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.weather.WeatherManager

/**
 * The user's locations: the selected one ("#home" or a location id), the fixed home (null while
 * home follows geo-location) and the geo location. Changes are kept in the preferences and
 * announced on [onChange] by apply().
 */
class LocationManager {
    @JvmField
    val onChange = Signal<MpEvent>()

    val geoLocationInfo = GeoLocationInfo(this)

    private var isLoaded = false
    private var isChanged = false
    private var isInvalid = false
    private var mySelectedId = "#home"
    private var myFixedHomeId: String? = null
    private var myGeoLocationEnabled = true

    private fun load() {
        if (isLoaded) return
        isLoaded = true
        val prefs = YoModel.prefs
        mySelectedId = prefs.getString("location.selectedId", "#home") ?: "#home"
        myFixedHomeId = prefs.getString("location.fixedHomeId", null)
        myGeoLocationEnabled = prefs.getBoolean("location.geoLocationEnabled", true)
        geoLocationInfo.load()
    }

    val selectedId: String
        get() {
            load()
            return mySelectedId
        }

    var fixedHomeId: String?
        get() {
            load()
            return myFixedHomeId
        }
        set(value) {
            load()
            myFixedHomeId = value
            YoModel.prefs.edit().putString("location.fixedHomeId", value).apply()
            isChanged = true
        }

    var isGeoLocationEnabled: Boolean
        get() {
            load()
            return myGeoLocationEnabled
        }
        set(value) {
            load()
            myGeoLocationEnabled = value
            YoModel.prefs.edit().putBoolean("location.geoLocationEnabled", value).apply()
            isChanged = true
        }

    /** persist keeps the choice over restarts. */
    fun selectLocation(id: String, persist: Boolean) {
        load()
        if (persist) {
            YoModel.prefs.edit().putString("location.selectedId", id).apply()
        }
        if (id == mySelectedId) return
        mySelectedId = id
        isChanged = true
    }

    /** The stored locations changed elsewhere; the next apply() reads them again. */
    fun invalidate() {
        isLoaded = false
        isInvalid = true
        isChanged = true
    }

    internal fun markChanged() {
        isChanged = true
    }

    fun apply() {
        load()
        if (isInvalid) {
            isInvalid = false
            LocationInfoCollection.reload()
        }
        if (!isChanged) return
        isChanged = false
        onChange.dispatch(MpEvent("change"))
    }

    fun resolveHomeId(): String {
        val geoId = if (isGeoLocationEnabled) geoLocationInfo.locationId else null
        return fixedHomeId ?: geoId ?: KnownLocations.DEFAULT_HOME_ID
    }

    /** "#home" gives the home location id; other ids stay as they are. */
    fun resolveId(id: String?): String? = if (id == "#home") resolveHomeId() else id

    fun resolveCityId(id: String): String = resolveId(id) ?: id

    fun resolveCityIdOrNull(id: String?): String? = resolveId(id)

    /** True when the id means a home that follows geo-location. */
    fun isGeoHome(id: String?): Boolean = id == "#home" && fixedHomeId == null && isGeoLocationEnabled

    /**
     * Adds a location found by a location search, unless it is known already, and keeps it in the
     * preferences. Its time zone is estimated from the longitude.
     */
    fun addLocation(id: String, name: String, region: String?, latitude: Double, longitude: Double) {
        if (LocationInfoCollection.get(id) != null) return
        val timeZone = Math.round(longitude / 15).toFloat()
        LocationInfoCollection.put(LocationInfo(id, name, region, latitude, longitude, timeZone))
        val row = listOf(id, name, region ?: "", latitude, longitude, timeZone).joinToString("\t")
        YoModel.prefs.edit().putStringSet(ADDED_KEY, readAddedRows() + row).apply()
    }

    /** The locations kept by addLocation. */
    fun readAddedLocations(): List<LocationInfo> = readAddedRows().map {
        val f = it.split("\t")
        LocationInfo(f[0], f[1], f[2].ifEmpty { null }, f[3].toDouble(), f[4].toDouble(), f[5].toFloat())
    }

    private fun readAddedRows(): Set<String> = YoModel.prefs.getStringSet(ADDED_KEY, null).orEmpty()

    /** The weather provider chosen for the location and request ("current" or "forecast"). */
    fun findSelectedProviderId(locationId: String, requestId: String): String =
        YoModel.prefs.getString("location.$locationId.provider.$requestId", null) ?: WeatherManager.DEFAULT_PROVIDER_ID

    private companion object {
        const val ADDED_KEY = "location.added"
    }
}
