package yo.location.ui.mp.search

import data.ArgumentMap
import geo.GeoCity
import geo.GeoServer
import locale.Localizer
import rs.lib.mp.event.Signal
import search.LocationSearchResult
import viewmodel.PermissionDialogState
import viewmodel.ToastState
import viewmodel.WindowTransitionState
import yo.lib.mp.model.YoModel

/**
 * The location search: the query, the cities the geo server finds for it, and the choice.
 * The host listens to its signals; a choice goes to the host as onResult and comes back in handleResult.
 */
class LocationSearchController(private val fragment: LocationSearchFragment) {
    /** Value true: remove the search with its exit animation. */
    val onHide = Signal<Boolean>()
    val onResult = Signal<LocationSearchResult>()
    val onOpenWindow = Signal<WindowTransitionState>()
    val onPermissionRequest = Signal<PermissionDialogState>()
    val onOpened = Signal<Any?>()
    val onClosed = Signal<Any?>()
    val onToast = Signal<ToastState>()

    /** The query or the cities found changed. */
    val onChange = Signal<Any?>()

    var query = ""
        private set
    var cities: List<GeoCity> = emptyList()
        private set

    /** The search opened to choose the home location. */
    fun isInitialHomeSearch(): Boolean = fragment.arguments?.getBoolean(LocationSearchFragment.ARG_INITIAL_HOME_SEARCH) ?: false

    fun setQuery(text: String) {
        query = text
        refresh()
    }

    /** Searches the current query again. */
    fun refresh() {
        cities = searchCities(query)
        onChange.dispatch()
    }

    /** A location was edited in its properties window. */
    fun updateLocation(locationId: String?) {
        refresh()
    }

    fun selectCity(city: GeoCity) {
        addLocation(city)
        // A home choice or the location already selected adds no step to go back to.
        val isSelected = isInitialHomeSearch() || YoModel.locationManager.selectedId == city.id
        onResult.dispatch(LocationSearchResult(city.id, isSelected))
    }

    /** Home follows the device location, once the location permissions are granted. */
    fun selectMyLocation() {
        onPermissionRequest.dispatch(PermissionDialogState { granted ->
            if (granted) {
                YoModel.locationManager.fixedHomeId = null
                YoModel.locationManager.isGeoLocationEnabled = true
                onResult.dispatch(LocationSearchResult(null, true))
            } else {
                onToast.dispatch(ToastState(Localizer.translate("Location permission denied"), LONG_TOAST))
            }
        })
    }

    fun openVoiceSearch() {
        onOpenWindow.dispatch(WindowTransitionState(13))
    }

    fun openLocationSettings() {
        onOpenWindow.dispatch(WindowTransitionState(12))
    }

    fun openProperties(city: GeoCity) {
        addLocation(city)
        onOpenWindow.dispatch(WindowTransitionState(9, ArgumentMap(mapOf(LocationSearchFragment.EXTRA_LOCATION_ID to city.id))))
    }

    /**
     * Applies the choice the host received: a null id is home, a home search makes the city home.
     * Then the search closes.
     */
    fun handleResult(result: LocationSearchResult) {
        val locationManager = YoModel.locationManager
        val locationId = result.locationId
        if (locationId == null) {
            locationManager.selectLocation(HOME, true)
        } else if (isInitialHomeSearch()) {
            locationManager.fixedHomeId = locationId
            locationManager.selectLocation(HOME, true)
        } else {
            locationManager.selectLocation(locationId, true)
        }
        locationManager.apply()
        close()
    }

    fun close() {
        onClosed.dispatch()
        onHide.dispatch(true)
    }

    private fun searchCities(text: String): List<GeoCity> = GeoServer.search(text)

    /** The model learns a found city and keeps it. */
    private fun addLocation(city: GeoCity) =
        YoModel.locationManager.addLocation(city.id, city.name, city.country, city.latitude, city.longitude)

    companion object {
        private const val HOME = "#home"
        private const val LONG_TOAST = 3500
    }
}
