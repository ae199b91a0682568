package yo.host.worker

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

object WorkerExecutors {
    private val mainExecutor = Executor { Handler(Looper.getMainLooper()).post(it) }

    /** Runs each command later on the main thread (posted, never inline). */
    @JvmStatic
    fun main(): Executor = mainExecutor
}
