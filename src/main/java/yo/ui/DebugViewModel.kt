/*
 * Holds the debug menu's rows as id and title pairs. prepareItems rebuilds the list and getItems
 * hands it out. Three ids are constants so callers can match them by name; the rest are plain
 * literals.
 */
package yo.ui

import androidx.lifecycle.ViewModel

/**
 * The debug menu's items; DebugMenu runs the action of each id.
 */
class DebugViewModel : ViewModel() {
    private val items = ArrayList<SimpleMenuItem>()

    fun prepareItems() {
        // Clearing first lets repeated calls keep one copy of each row instead of appending
        // duplicates.
        items.clear()
        items.add(SimpleMenuItem(yoServerId, "Server URL"))
        items.add(SimpleMenuItem(mapServerId, "Map server URL"))
        items.add(SimpleMenuItem(customActionId, "Custom action"))
        items.add(SimpleMenuItem("timeSwipeTutorial", "Time swipe tutorial"))
        items.add(SimpleMenuItem("newLandscapesGuide", "New landscapes guide"))
        items.add(SimpleMenuItem("cleanLandscapeCache", "Clean landscape cache"))
        items.add(SimpleMenuItem("rainNotification", "Rain notification"))
        items.add(SimpleMenuItem("temperatureLeapNotification", "Temperature leap notification"))
        items.add(SimpleMenuItem("test2", "Test 2"))
        items.add(SimpleMenuItem("gc", "Garbage collection"))
        items.add(SimpleMenuItem("dumpMemory", "Dump memory"))
        items.add(SimpleMenuItem("checkShowcaseUpdates", "Check showcase updates"))
        items.add(SimpleMenuItem("discardUnlimited", "Discard subscriptions"))
        items.add(SimpleMenuItem("dumpDeviceInfo", "Dump device info"))
        items.add(SimpleMenuItem("dumpSpriteTree", "Dump sprite tree"))
        items.add(SimpleMenuItem("dumpOptions", "Dump options"))
    }

    /**
     * Returns the live list, not a copy, so a later prepareItems also changes what an earlier
     * caller holds.
     */
    fun getItems(): List<SimpleMenuItem> = items

    companion object {
        const val yoServerId = "yoServer"
        const val mapServerId = "mapServer"
        const val customActionId = "customAction"
    }
}
