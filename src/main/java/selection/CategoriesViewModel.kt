package selection

import androidx.lifecycle.ViewModel
import catalog.CollectionResult
import catalog.LandscapeItem
import data.ArgumentMap
import rs.lib.mp.event.Signal

/**
 * Events of the category view: an item picked (as a selection and as a collection result) or removed.
 */
class CategoriesViewModel : ViewModel() {
    val onBeforeActivityOpen = Signal<Any?>()
    val onAfterActivityClosed = Signal<Any?>()
    val onResult = Signal<CollectionResult>()
    val onItemSelected = Signal<ArgumentMap>()
    val onItemRemoved = Signal<ArgumentMap>()

    fun selectItem(item: LandscapeItem) {
        onItemSelected.dispatch(toArguments(item))
        onResult.dispatch(CollectionResult(item.id, item.category))
    }

    fun removeItem(item: LandscapeItem) {
        onItemRemoved.dispatch(toArguments(item))
    }

    private fun toArguments(item: LandscapeItem) =
        ArgumentMap(mapOf("landscapeId" to item.id, "categoryId" to item.category))
}
