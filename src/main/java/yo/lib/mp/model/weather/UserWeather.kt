package yo.lib.mp.model.weather

import locale.Localizer
import yo.lib.mp.model.options.PrefString
import yo.lib.mp.model.options.UserWeatherOptions

/**
 * The weather the user reports ("report weather"). reportCount counts the reports sent before
 * the current one, so the first report reads 0.
 */
object UserWeather {
    /** Weather id to its English description. */
    val DESCRIPTIONS: Map<String, String> = linkedMapOf(
        "clear" to "Clear",
        "partlyCloudy" to "Partly cloudy",
        "cloudy" to "Cloudy",
        "overcast" to "Overcast",
        "rain" to "Rain",
        "snow" to "Snow",
        "thunderstorm" to "Thunderstorm",
        "fog" to "Fog"
    )

    /** Kept in the preferences, so a report after a restart still counts the one before. */
    var weatherId: String? by PrefString("userWeather.weatherId", false)
        private set

    fun send(id: String) {
        if (weatherId != null) {
            UserWeatherOptions.reportCount = UserWeatherOptions.reportCount + 1
        }
        weatherId = id
    }

    fun getDescriptionForId(id: String): String = Localizer.translate(DESCRIPTIONS[id] ?: id)

    fun isIdMatchingWeather(id: String, weather: Weather): Boolean = weather.sky.id == id
}
