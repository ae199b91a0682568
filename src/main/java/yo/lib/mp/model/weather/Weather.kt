package yo.lib.mp.model.weather

import rs.lib.mp.event.Signal

/** A number that may be missing (NaN). */
class FloatValue {
    var value = Float.NaN
    val isProvided: Boolean
        get() = !value.isNaN()
}

class StringValue {
    var value: String? = null
    val isProvided: Boolean
        get() = value != null
}

/** id is a weather id such as "rain" (see UserWeather). */
class Sky {
    var id: String? = null
    val description = StringValue()
}

/** One weather state; have is false until it is loaded. */
class Weather {
    var have = false
    val temperature = FloatValue()
    val sky = Sky()

    fun setContent(other: Weather) {
        have = other.have
        temperature.value = other.temperature.value
        sky.id = other.sky.id
        sky.description.value = other.sky.description.value
    }
}

/** A GMT time span, end excluded. */
class GmtRange(val start: Long, val end: Long) {
    fun contains(time: Long): Boolean = time in start until end
}

/** The forecast span; null while no forecast is loaded (the weather stand-in serves none). */
class Forecast {
    var gmtRange: GmtRange? = null
}

/** The weather of a location: current and forecast. onChange fires after a load. */
class LocationWeather {
    val current = Weather()
    val forecast = Forecast()
    val onChange = Signal<Any?>()

    fun load(locationId: String) {
        current.setContent(WeatherManager.loadCurrent(locationId))
        onChange.dispatch(null)
    }
}
