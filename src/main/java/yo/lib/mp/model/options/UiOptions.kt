package yo.lib.mp.model.options

object UiOptions {
    val hud = Hud

    object Hud {
        var visible by PrefBoolean("ui.hud.visible", true)

        fun isVisible(): Boolean = visible

        val landscapeOrganizer = LandscapeOrganizer
    }

    object LandscapeOrganizer {
        /** The geo-location city the organizer was last opened for. */
        var lastGeoLocationCityId by PrefString("ui.hud.landscapeOrganizer.lastGeoLocationCityId")
    }
}
