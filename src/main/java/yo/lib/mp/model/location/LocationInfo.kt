package yo.lib.mp.model.location

import rs.lib.mp.event.DeltaEvent
import yo.lib.mp.model.YoModel

class EarthPosition(val latitude: Double, val longitude: Double)

/** What changed in a LocationInfo since its last apply(). */
class LocationInfoDelta {
    var all = false
    var landscape = false
}

/**
 * One location. Its landscape choice ("" = none chosen) is the user's and is kept in the
 * preferences by apply(), which then announces the change on LocationInfoCollection.onChange.
 */
class LocationInfo @JvmOverloads constructor(
    val id: String,
    val name: String,
    val region: String?,
    latitude: Double,
    longitude: Double,
    val timeZone: Float,
    val stationInfo: String? = null
) {
    val earthPosition = EarthPosition(latitude, longitude)

    private var myLandscapeId = ""
    private var delta: LocationInfoDelta? = null

    val landscapeId: String
        get() = myLandscapeId

    fun setLandscapeId(value: String) {
        myLandscapeId = value
        requestDelta().landscape = true
    }

    fun formatTitle(): String = if (region.isNullOrEmpty()) name else "$name, $region"

    /** Every location here is a city, so it is its own city info. */
    fun resolveCityInfo(): LocationInfo = this

    fun requestDelta(): LocationInfoDelta = delta ?: LocationInfoDelta().also { delta = it }

    /** Reads the stored landscape choice. */
    fun load() {
        myLandscapeId = YoModel.prefs.getString("location.$id.landscape", "") ?: ""
    }

    fun apply() {
        apply(true)
    }

    /** persist false keeps the change for this run only. */
    fun apply(persist: Boolean) {
        val d = delta ?: return
        delta = null
        if (persist) {
            YoModel.prefs.edit().putString("location.$id.landscape", myLandscapeId).apply()
        }
        LocationInfoCollection.onChange.dispatch(DeltaEvent(id, d))
    }
}
