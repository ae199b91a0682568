package yo.lib.mp.model.options

object DebugOptions {
    /** Server name override for the app server; null uses the default. */
    var yoServerName by PrefString("debug.yoServerName")

    /** Server name override for the map (radar) server; null uses the remote-config URL. */
    var mapServerName by PrefString("debug.mapServerName")

    var isSplashAdsDisabled by PrefBoolean("debug.splashAdsDisabled", false)
}
