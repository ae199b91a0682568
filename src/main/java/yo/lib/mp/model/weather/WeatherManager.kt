package yo.lib.mp.model.weather

object WeatherManager {
    const val DEFAULT_PROVIDER_ID = "main"

    /** The weather the user reported last. */
    val userWeather = UserWeather

    /** The current weather of the location from the weather server; have is false when unknown. */
    fun loadCurrent(locationId: String): Weather = WeatherServer.requestCurrent(locationId)
}
