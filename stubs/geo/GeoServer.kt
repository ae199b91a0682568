// Stand-in for the geo (location search) server: answers from the small city list in
// stubs/geo/cities.csv, read from the project folder (the working directory of the runs).
package geo

import java.io.File

class GeoCity(val id: String, val name: String, val country: String, val latitude: Double, val longitude: Double)

object GeoServer {
    const val DATA_FILE = "stubs/geo/cities.csv"

    private val cities: List<GeoCity> by lazy {
        File(DATA_FILE).readLines()
            .filter { it.isNotBlank() && !it.startsWith("#") }
            .map { line ->
                val f = line.split(";")
                GeoCity(f[0], f[1], f[2], f[3].toDouble(), f[4].toDouble())
            }
    }

    /**
     * Cities whose name starts with the query, ignoring case; a blank query finds nothing.
     */
    fun search(query: String): List<GeoCity> {
        val q = query.trim()
        if (q.isEmpty()) {
            return emptyList()
        }
        return cities.filter { it.name.startsWith(q, ignoreCase = true) }
    }

    fun get(id: String): GeoCity? = cities.firstOrNull { it.id == id }
}
