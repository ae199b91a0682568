package core

import android.os.Handler
import android.os.Looper

/**
 * The host's main-thread handler. isRsLibLoadError and missingResource are set by the startup when
 * the native library or a resource could not be loaded; the main screen then shows the error.
 */
class Host private constructor() {
    val mainHandler = Handler(Looper.getMainLooper())

    companion object {
        private val instance by lazy { Host() }

        var isRsLibLoadError = false
        var missingResource: String? = null

        fun get(): Host = instance
    }
}
