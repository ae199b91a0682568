package yo.lib.mp.model.weather

/** The weather as the provider gave it, before any user report. */
class WeatherController(private val weather: LocationWeather) {
    fun getProviderWeather(): Weather? = if (weather.current.have) weather.current else null
}
