/*
 * Gives the sky description text, or an empty string when none was provided.
 */
package yo.lib.mp.model.weather

object WeatherUtil {
    fun formatDescription(weather: Weather): String = weather.sky.description.value ?: ""
}
