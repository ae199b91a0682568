package app.guide

import androidx.lifecycle.ViewModel
import catalog.CollectionResult
import catalog.LandscapeItem
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.NativeLandscapeIds

/**
 * The collections of the new-landscapes welcome: "newww" holds the new landscapes (the trial
 * landscapes of the full version), "native" the other shipped ones. A pick in a collection is
 * dispatched on onCollectionSelected.
 */
class NewLandscapesViewModel : ViewModel() {
    val onCollectionSelected = Signal<CollectionResult>()

    /**
     * The collections, one item per category (the item id is the category id).
     */
    val items = ObservableValue<List<LandscapeItem>>()

    /**
     * The first new landscape: what Try shows.
     */
    var selectedLandscapeId: String? = null
        private set
    var isFinished = false
        private set
    var isCancelled = false
        private set
    private val landscapes = LinkedHashMap<String, List<LandscapeItem>>()

    init {
        val newItems = ArrayList<LandscapeItem>()
        val nativeItems = ArrayList<LandscapeItem>()
        for (id in NativeLandscapeIds.IDS) {
            val info = LandscapeInfoCollection.getOrNull(id) ?: continue
            val category = if (info.isTrial) NEW_CATEGORY else NATIVE_CATEGORY
            val item = LandscapeItem(category, id)
            item.name = if (info.hasManifest) info.manifest.name ?: id else id
            item.setEnabled(true)
            if (info.isTrial) newItems.add(item) else nativeItems.add(item)
        }
        val categories = ArrayList<LandscapeItem>()
        addCategory(categories, NEW_CATEGORY, "New landscapes", newItems)
        addCategory(categories, NATIVE_CATEGORY, "Landscapes", nativeItems)
        selectedLandscapeId = newItems.firstOrNull()?.id
        items.value = categories
    }

    private fun addCategory(categories: MutableList<LandscapeItem>, id: String, name: String, list: List<LandscapeItem>) {
        if (list.isEmpty()) {
            return
        }
        val category = LandscapeItem(id, id)
        category.name = name
        categories.add(category)
        landscapes[id] = list
    }

    fun getLandscapes(categoryId: String): List<LandscapeItem> = landscapes[categoryId] ?: emptyList()

    fun selectLandscape(categoryId: String, landscapeId: String) {
        onCollectionSelected.dispatch(CollectionResult(landscapeId, categoryId))
    }

    /**
     * The guide is over; nobody listens to this model any more.
     */
    fun finish(cancelled: Boolean) {
        isFinished = true
        isCancelled = cancelled
        onCollectionSelected.removeAll()
        items.removeAll()
    }

    companion object {
        const val NEW_CATEGORY = "newww"
        const val NATIVE_CATEGORY = "native"
    }
}

/**
 * A value whose listeners hear every change.
 */
class ObservableValue<T> {
    private val onChange = Signal<T>()
    var value: T? = null
        set(value) {
            field = value
            onChange.dispatch(value)
        }

    fun add(listener: EventListener<T>) = onChange.add(listener)

    fun remove(listener: EventListener<T>) = onChange.remove(listener)

    fun removeAll() = onChange.removeAll()
}
