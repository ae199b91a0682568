package yo.lib.mp.model.location

import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.MpEvent
import rs.lib.mp.event.Signal
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.weather.LocationWeather

/**
 * A window's location: the location manager's selected one. onChange carries a DeltaEvent with a
 * LocationDelta (all: another location, info: its info changed). The weather is loaded whenever
 * the main location changes, and by updateWeather().
 */
class LocationModel(val locationManager: LocationManager) {
    val onChange = Signal<DeltaEvent>()
    val weather = LocationWeather()
    private var weatherLocationId: String? = null

    val mainId: String?
        get() = locationManager.selectedId

    val mainResolvedId: String?
        get() = locationManager.resolveId(mainId)

    val mainInfo: LocationInfo?
        get() = mainResolvedId?.let { LocationInfoCollection.get(it) }

    private val managerListener = EventListener<MpEvent> {
        if (mainResolvedId != weatherLocationId) {
            updateWeather()
        }
        onChange.dispatch(DeltaEvent("change", LocationDelta(all = true)))
    }

    private val infoListener = EventListener<DeltaEvent> { e ->
        val event = e ?: return@EventListener
        if (event.type == mainResolvedId) {
            val infoDelta = event.delta as LocationInfoDelta
            onChange.dispatch(DeltaEvent("change", LocationDelta(all = infoDelta.all, info = true)))
        }
    }

    init {
        locationManager.onChange.add(managerListener)
        LocationInfoCollection.onChange.add(infoListener)
        updateWeather()
    }

    fun isMainGeoLocation(): Boolean = locationManager.isGeoHome(mainId)

    fun requireInfo(): LocationInfo = checkNotNull(mainInfo) { "main location info missing, id=$mainResolvedId" }

    fun isHome(): Boolean = mainResolvedId == locationManager.resolveHomeId()

    /** Makes the location the selected (main) one for this run. */
    fun select(locationId: String) {
        locationManager.selectLocation(locationId, false)
        locationManager.apply()
    }

    /**
     * The landscape goes to the geo location when that is the main one, else to the city.
     * isPersistent false keeps the choice for this run only.
     */
    fun mainSelectLandscape(landscapeId: String, isPersistent: Boolean = true) {
        if (isMainGeoLocation()) {
            val geoInfo = locationManager.geoLocationInfo
            geoInfo.setLandscape(landscapeId)
            geoInfo.apply(isPersistent)
            locationManager.apply()
        } else {
            val info = requireInfo().resolveCityInfo()
            info.setLandscapeId(landscapeId)
            info.apply(isPersistent)
        }
        LandscapeInfoCollection.getOrNull(landscapeId)?.startTrial()
        GeneralOptions.wasAnyLandscapeSelected = true
    }

    /** Loads the current weather of the main location from the weather server. */
    fun updateWeather() {
        val id = mainResolvedId ?: return
        weatherLocationId = id
        weather.load(id)
    }

    fun dispose() {
        locationManager.onChange.remove(managerListener)
        LocationInfoCollection.onChange.remove(infoListener)
    }
}
