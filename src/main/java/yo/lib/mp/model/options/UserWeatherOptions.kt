package yo.lib.mp.model.options

object UserWeatherOptions {
    /** How many weather reports the user has sent. */
    var reportCount by PrefLong("userWeather.reportCount", 0L)
}
