// Stand-in for the showcase-version check worker: there is no showcase server here (and no
// WorkManager); a scheduled check runs after its delay on the main looper, finds no newer version
// and records the check.
package yo.host.worker

import android.content.Context
import android.os.Handler
import android.os.Looper
import core.Logger
import timing.TimeUtil

class CheckShowcaseVersionWorker {
    companion object {
        /** Time of the last check that ran (0 before any), for a run to read. */
        @JvmStatic
        var lastCheckGmt = 0L
            private set

        @JvmStatic
        fun schedule(delayMs: Long, context: Context) {
            Logger.log("CheckShowcaseVersionWorker", "schedule(), delayMs=$delayMs")
            Handler(Looper.getMainLooper()).postDelayed({
                lastCheckGmt = TimeUtil.now()
                Logger.log("CheckShowcaseVersionWorker", "check: no showcase server here, version unchanged")
            }, delayMs)
        }
    }
}
