package landscapes

import androidx.lifecycle.ViewModel
import catalog.CollectionResult
import catalog.LandscapeItem
import data.ArgumentMap
import org.json.JSONArray
import org.json.JSONObject
import params.LandscapeOrganizerParams
import rs.lib.mp.event.Signal
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.ui.LandscapeOrganizerResult

/**
 * State of the landscape organizer: the landscapes listed, the one selected, and the result of a pick.
 * A pick outside selection mode is applied to the location the organizer was opened for.
 */
class LandscapeOrganizerViewModel : ViewModel() {
    var params = LandscapeOrganizerParams()
        private set
    var items: List<LandscapeItem> = emptyList()
        private set
    var selectedLandscapeId: String? = null
        private set

    /** The list or the selection changed. */
    val onChange = Signal<Any?>()
    val activityOpenSignal = Signal<Any?>()
    val activityClosedSignal = Signal<Any?>()
    private val onMoreClick = Signal<ArgumentMap>()
    private var onResult: ((LandscapeOrganizerResult) -> Unit)? = null
    private var onRemove: (() -> Unit)? = null
    private var isModified = false
    private var isInvalidated = false

    fun getOnMoreClick(): Signal<ArgumentMap> = onMoreClick

    fun setOnResult(callback: (LandscapeOrganizerResult) -> Unit) {
        onResult = callback
    }

    fun setOnRemove(callback: () -> Unit) {
        onRemove = callback
    }

    fun open(params: LandscapeOrganizerParams) {
        isModified = false
        isInvalidated = false
        update(params)
    }

    fun update(params: LandscapeOrganizerParams) {
        this.params = params
        // "" (nothing chosen yet) and "#random" mark the landscape the location shows
        selectedLandscapeId = params.getSelectedLandscapeId()?.let { YoModel.landscapeManager.resolveLandscapeId(it) }
        loadItems()
    }

    /**
     * A selection-mode organizer and a regular one are built differently.
     */
    fun needsRecreate(params: LandscapeOrganizerParams): Boolean =
        params.isLandscapeSelectionMode != this.params.isLandscapeSelectionMode

    /** Landscapes changed outside the organizer: the list is loaded again and the next result is invalidated. */
    fun refresh() {
        isInvalidated = true
        loadItems()
    }

    fun pick(landscapeId: String) {
        if (!params.isLandscapeSelectionMode) {
            applyLandscape(landscapeId)
        }
        finish(landscapeId)
    }

    /** Closed without a choice. */
    fun cancel() {
        finish(null)
    }

    fun moreClick() {
        val array = JSONArray()
        for (item in items) {
            array.put(JSONObject().put("id", item.id).put("name", item.name))
        }
        onMoreClick.dispatch(ArgumentMap(mapOf("categoryId" to CATEGORY, "categoryItem" to array.toString())))
    }

    fun handleCategoryResult(result: CollectionResult) {
        val landscapeId = result.landscapeId ?: return
        pick(landscapeId)
    }

    fun selectCategoryItem(item: ArgumentMap) {
        selectedLandscapeId = item.getStringOrNull("landscapeId")
        onChange.dispatch()
    }

    fun removeCategoryItem(item: ArgumentMap) {
        val landscapeId = item.getStringOrNull("landscapeId")
        items = items.filter { it.id != landscapeId }
        isModified = true
        onChange.dispatch()
    }

    fun onBeforeActivityOpen() {
        activityOpenSignal.dispatch()
    }

    fun onAfterActivityClosed() {
        activityClosedSignal.dispatch()
    }

    private fun finish(landscapeId: String?) {
        val result = LandscapeOrganizerResult(landscapeId)
        result.isLandscapeModified = isModified
        result.isInvalidated = isInvalidated
        onResult?.invoke(result)
    }

    private fun loadItems() {
        val list = ArrayList<LandscapeItem>()
        // The shipped landscapes, then the picture landscapes added since
        for (info in LandscapeInfoCollection.getAll()) {
            val id = info.id
            val item = LandscapeItem(CATEGORY, id)
            item.name = info.manifest.name ?: id
            item.setEnabled(true)
            list.add(item)
        }
        // A landscape to scroll to that is not in the list (a card's remote landscape) is listed first.
        val scrollToId = params.scrollToLandscapeId
        if (scrollToId != null && list.none { it.id == scrollToId }) {
            list.add(0, params.replyToCommentParams?.landscapeItem ?: LandscapeItem(CATEGORY, scrollToId))
        }
        items = list
        onChange.dispatch()
    }

    /**
     * The landscape becomes the choice of the location the organizer was opened for (the selected
     * one by default); a home that follows geo-location keeps its own choice.
     */
    private fun applyLandscape(landscapeId: String) {
        val locationManager = YoModel.locationManager
        val locationId = params.locationId ?: locationManager.selectedId
        if (locationManager.isGeoHome(locationId)) {
            locationManager.geoLocationInfo.setLandscape(landscapeId)
            locationManager.geoLocationInfo.apply()
        } else {
            val resolvedId = params.resolvedLocationId ?: locationManager.resolveCityId(locationId)
            val info = LocationInfoCollection.get(resolvedId) ?: return
            info.setLandscapeId(landscapeId)
            info.apply()
        }
        // A trial landscape's trial clock starts when it is first picked.
        LandscapeInfoCollection.getOrNull(landscapeId)?.startTrial()
        locationManager.apply()
    }

    companion object {
        const val CATEGORY = "native"
    }
}
