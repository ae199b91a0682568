package core

import android.util.Log

object Logger {
    private const val TAG = "app"

    @JvmStatic
    var verbose = false

    @JvmStatic
    fun log(msg: String) = log(TAG, msg)

    @JvmStatic
    fun log(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    fun debug(msg: String) = debug(TAG, msg)

    @JvmStatic
    fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun info(msg: String) = log(TAG, msg)

    @JvmStatic
    fun info(tag: String, msg: String) = log(tag, msg)

    @JvmStatic
    fun warn(msg: String) {
        Log.w(TAG, msg)
    }

    @JvmStatic
    fun error(msg: String) {
        Log.e(TAG, msg)
    }

    @JvmStatic
    fun error(t: Throwable) {
        Log.e(TAG, t.toString(), t)
    }

    @JvmStatic
    fun logTag(tag: String, fmt: String, vararg args: Any?) = log(tag, String.format(fmt, *args))
}
