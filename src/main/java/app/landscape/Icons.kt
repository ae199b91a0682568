/*
 * Maps menu icon names to drawable resource ids with one when expression, so a new menu action
 * needs its own branch here to get a specific icon.
 */
package app.landscape

import yo.app.R

/**
 * Drawable of a menu row's icon. Icon names are the menu actions; any other name gets the default
 * icon.
 */
object Icons {
    fun resolve(iconName: String): Int {
        // Matching is exact and case-sensitive: "radar" gives menu_icon_radar, while "Radar" falls
        // through to menu_icon_default.
        return when (iconName) {
            "radar" -> R.drawable.menu_icon_radar
            "store_shots" -> R.drawable.menu_icon_store_shots
            "video_capture" -> R.drawable.menu_icon_video_capture
            "chat" -> R.drawable.menu_icon_chat
            "location_search" -> R.drawable.menu_icon_location_search
            "weather" -> R.drawable.menu_icon_weather
            "landscape" -> R.drawable.menu_icon_landscape
            "report_weather" -> R.drawable.menu_icon_report_weather
            "settings" -> R.drawable.menu_icon_settings
            "help" -> R.drawable.menu_icon_help
            "rate" -> R.drawable.menu_icon_rate
            "update_weather" -> R.drawable.menu_icon_update_weather
            "share" -> R.drawable.menu_icon_share
            "wallpaper" -> R.drawable.menu_icon_wallpaper
            "buy_unlimited" -> R.drawable.menu_icon_buy_unlimited
            "notification" -> R.drawable.menu_icon_notification
            "test" -> R.drawable.menu_icon_test
            "debug" -> R.drawable.menu_icon_debug
            else -> R.drawable.menu_icon_default
        }
    }
}
