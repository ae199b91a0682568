package yo.lib.mp.model

/**
 * Remote-config values. There is no config server here, so these are the defaults; a test may
 * put other values into [values].
 */
class RemoteConfig {
    val values: MutableMap<String, Any?> = hashMapOf(
        "five_star_trick" to false,
        "five_star_trick_min_stars" to 4L,
        "in_app_reviews" to true,
        "exit_ad_minimal_launch_count" to 3L,
        "overflow_notification_url" to null,
        "overflow_notification_not_ad" to false,
        "radar_load_caps_on_main_window_open" to false,
        "mandatory_update_required" to false,
        "foreca_radar_base_url" to "https://radar.main-host.example"
    )

    fun getBoolean(key: String): Boolean = values[key] as? Boolean ?: false

    fun getLongParameter(key: String): Long = (values[key] as? Number)?.toLong() ?: 0L

    fun getString(key: String): String? = values[key] as? String

    fun isMandatoryUpdateRequired(): Boolean = getBoolean("mandatory_update_required")

    val forecaRadarBaseUrl: String
        get() = getString("foreca_radar_base_url") ?: ""
}
