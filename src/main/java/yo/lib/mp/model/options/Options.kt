package yo.lib.mp.model.options

import rs.lib.mp.event.Signal
import yo.lib.mp.model.YoModel

/**
 * The options as a whole (YoModel.options). Loaded once YoModel.init has the preferences;
 * onChange carries the key of the option that was written.
 */
object Options {
    val onChange = Signal<Any?>()

    fun isLoaded(): Boolean = YoModel.isInitialized()
}
