// Stand-in for the weather server: answers the current weather by location id from the small
// table stubs/yo/lib/mp/model/weather/current_weather.csv, read from the project folder (the
// working directory of the runs). It keeps the requested ids so a run can see them.
package yo.lib.mp.model.weather

import java.io.File

object WeatherServer {
    const val DATA_FILE = "stubs/yo/lib/mp/model/weather/current_weather.csv"

    val requests = ArrayList<String>()

    private val rows: List<List<String>> by lazy {
        File(DATA_FILE).readLines()
            .filter { it.isNotBlank() && !it.startsWith("#") }
            .map { it.split(";") }
    }

    /** An unknown location gives a weather with have = false. */
    fun requestCurrent(locationId: String): Weather {
        requests.add(locationId)
        val weather = Weather()
        val row = rows.firstOrNull { it[0] == locationId } ?: return weather
        weather.have = true
        weather.temperature.value = row[1].toFloat()
        weather.sky.id = row[2]
        weather.sky.description.value = row[3]
        return weather
    }
}
