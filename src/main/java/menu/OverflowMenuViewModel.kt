/*
 * The setters only store screen state. update() rebuilds items from scratch from that state and
 * the model, so setters must be called before update() and their changes appear only after the
 * next update(). The order of the adds fixes the row order: purchase and news rows when they
 * apply, search, weather and landscape, the location rows, radar and video capture when they
 * apply, a separator in portrait, the fixed tail, then the debug rows.
 */
package menu

import android.content.res.Configuration
import androidx.lifecycle.ViewModel
import locale.Localizer
import runtime.DebugFlags
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.location.LocationInfo

/**
 * Builds the overflow menu rows for the current state. The row key is the action the controller runs.
 */
class OverflowMenuViewModel : ViewModel() {
    val items: MutableList<MenuItem> = ArrayList()
    private var landscapeEditable = false
    private var videoCaptureAvailable = false
    private var radarAvailable = false
    private var locationInfo: LocationInfo? = null
    private var orientation = Configuration.ORIENTATION_PORTRAIT

    fun setLandscapeEditable(value: Boolean) {
        landscapeEditable = value
    }

    fun setVideoCaptureAvailable(value: Boolean) {
        videoCaptureAvailable = value
    }

    fun setRadarAvailable(value: Boolean) {
        radarAvailable = value
    }

    fun setLocationInfo(value: LocationInfo?) {
        locationInfo = value
    }

    fun setOrientation(value: Int) {
        orientation = value
    }

    fun update() {
        // Cleared first, so repeated updates never duplicate rows.
        items.clear()
        // The type 3 purchase row, bold with a summary, appears only in the free version.
        if (YoModel.isFree()) {
            val item = MenuItem(3, "buy_unlimited", Localizer.translate("Full Version"), "buy_unlimited")
            item.summary = Localizer.translate("No ads, all landscapes")
            item.bold = true
            items.add(item)
        }
        // News is listed whenever remote config returns any non-null value for the key.
        if (YoModel.remoteConfig.getString("overflow_notification_url") != null) {
            items.add(MenuItem(0, "notification", Localizer.translate("News"), "notification"))
        }
        items.add(MenuItem(0, "location_search", Localizer.translate("Search"), "location_search"))
        items.add(MenuItem(0, "weather", Localizer.translate("Weather"), "weather"))
        items.add(MenuItem(0, "landscape", Localizer.translate("Landscape"), "landscape"))
        val info = locationInfo
        if (info != null) {
            items.add(MenuItem(0, "report_weather", Localizer.translate("Report weather"), "report_weather"))
            // The location's city id is resolved, passed through stripGnOrNull and looked up in
            // CHAT_CITY_IDS. A null at either step fails the test. For example, a stripped id of
            // "524901" adds the Chat row.
            if (LocationId.stripGnOrNull(YoModel.locationManager.resolveCityIdOrNull(info.id)) in CHAT_CITY_IDS) {
                val chat = MenuItem(0, "chat", Localizer.translate("Chat"))
                // The chat row has no icon name and shows this emoji instead.
                chat.emoji = "\uD83D\uDCAC"
                items.add(chat)
            }
        }
        if (radarAvailable) {
            items.add(MenuItem(0, "radar", Localizer.translate("Radar"), "radar"))
        }
        // A picture landscape has no scene to film.
        if (videoCaptureAvailable && landscapeEditable) {
            items.add(MenuItem(0, "video_capture", Localizer.translate("Video capture"), "video_capture"))
        }
        // The landscape layout has little height, so it goes without separators.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            items.add(MenuItem(1, "separator", ""))
        }
        items.add(MenuItem(0, "update_weather", Localizer.translate("Update weather"), "update_weather"))
        items.add(MenuItem(0, "share", Localizer.translate("Share"), "share"))
        items.add(MenuItem(0, "wallpaper", Localizer.translate("Live wallpaper"), "wallpaper"))
        items.add(MenuItem(0, "settings", Localizer.translate("Settings"), "settings"))
        items.add(MenuItem(0, "help", Localizer.translate("Help"), "help"))
        items.add(MenuItem(0, "rate", Localizer.translate("Rate the app"), "rate"))
        if (DebugFlags.isDebug) {
            // Debug-only rows keep untranslated titles.
            items.add(MenuItem(0, "store_shots", "Store shots", "store_shots"))
            // Type 4 rows keep their icon's own colours.
            items.add(MenuItem(4, "test", "Test", "test"))
            items.add(MenuItem(4, "debug", "Debug", "debug"))
        }
    }

    companion object {
        /** Cities that have a chat (see OverflowMenuController.chatUrl). */
        private val CHAT_CITY_IDS = setOf("498817", "524901", "703448")
    }
}
