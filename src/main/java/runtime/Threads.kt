/*
 * One shared controller for the main looper, created on first use.
 */
package runtime

import android.os.Looper
import rs.lib.mp.thread.ThreadController

object Threads {
    private val main by lazy { ThreadController("main", Looper.getMainLooper()) }

    @JvmStatic
    fun main(): ThreadController = main
}
