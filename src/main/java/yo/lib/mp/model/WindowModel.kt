package yo.lib.mp.model

import rs.lib.mp.task.Task
import yo.lib.mp.model.location.LocationModel
import yo.lib.mp.model.location.moment.MomentModel

/** The model of one window (MainScreen.model): its location and moment. */
class WindowModel {
    val location = LocationModel(YoModel.locationManager)
    val momentModel = MomentModel(location)

    /** A task that loads the current weather of the window's location when started. */
    fun loadWeather(): Task = object : Task() {
        override fun doStart() {
            location.updateWeather()
            done()
        }
    }

    fun dispose() {
        momentModel.dispose()
        location.dispose()
    }
}
