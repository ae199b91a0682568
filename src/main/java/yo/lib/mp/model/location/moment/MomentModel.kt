package yo.lib.mp.model.location.moment

import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import rs.lib.mp.time.Moment
import yo.lib.mp.model.location.LocationModel
import yo.lib.mp.model.weather.Weather
import yo.lib.mp.model.weather.WeatherController

/** The moment shown for a location, in that location's time zone, and its weather. */
class MomentModel(val location: LocationModel) {
    val moment = Moment()
    val weatherController = WeatherController(location.weather)

    /** Only current weather is served, so every moment shows it. */
    val weather: Weather
        get() = location.weather.current

    private val locationListener = EventListener<DeltaEvent> { updateTimeZone() }

    init {
        updateTimeZone()
        location.onChange.add(locationListener)
    }

    private fun updateTimeZone() {
        moment.timeZone = location.mainInfo?.timeZone ?: 0f
    }

    fun dispose() {
        location.onChange.remove(locationListener)
    }
}
