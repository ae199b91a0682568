package ui

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal

/**
 * Routes activity results: a listener registered for a request code gets the results of that
 * code; activities started with start() answer to the onResult listeners.
 */
class ActivityResultController {
    class Result(val args: Array<Any>, val resultCode: Int, val data: Intent?, val isOk: Boolean)

    val onResult = Signal<Result>()
    private val listeners = HashMap<Int, EventListener<Result>>()

    fun register(requestCode: Int, listener: EventListener<Result>) {
        listeners[requestCode] = listener
    }

    fun startForResult(requestCode: Int, fragment: Fragment, intent: Intent) {
        fragment.startActivityForResult(intent, requestCode)
    }

    fun start(fragment: Fragment, intent: Intent) {
        startForResult(START_REQUEST_CODE, fragment, intent)
    }

    /**
     * Returns false when no listener takes the request code.
     */
    fun handleResult(requestCode: Int, resultCode: Int, data: Intent?, args: Array<Any>): Boolean {
        val result = Result(args, resultCode, data, resultCode == Activity.RESULT_OK)
        if (requestCode == START_REQUEST_CODE) {
            onResult.dispatch(result)
            return true
        }
        val listener = listeners[requestCode] ?: return false
        listener.onEvent(result)
        return true
    }

    fun dispose() {
        listeners.clear()
        onResult.removeAll()
    }

    companion object {
        // The code of activities started with start()
        const val START_REQUEST_CODE = 100
    }
}
