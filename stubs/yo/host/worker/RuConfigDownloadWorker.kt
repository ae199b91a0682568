// Stand-in for the remote-config download worker: there is no config server here (and no
// WorkManager), so an enqueue is only counted and logged; the model keeps its shipped values.
package yo.host.worker

import core.Logger

class RuConfigDownloadWorker {
    companion object {
        /** How many downloads were asked for, for a run to read. */
        @JvmStatic
        var enqueueCount = 0
            private set

        @JvmStatic
        fun enqueue() {
            enqueueCount++
            Logger.log("RuConfigDownloadWorker", "enqueue(): no config server here, nothing downloaded")
        }
    }
}
