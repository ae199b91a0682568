package app.landscape

import core.Logger
import runtime.UiTask
import yo.lib.mp.model.YoModel

/**
 * Debug menu "dumpOptions": logs the stored options, one key=value per line.
 */
object DumpOptionsCallback : UiTask() {
    override fun run() {
        val options = YoModel.prefs.all.toSortedMap().entries.joinToString("\n") { "${it.key}=${it.value}" }
        Logger.log("DumpOptionsCallback", "options:\n$options")
    }
}
