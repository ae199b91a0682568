package ui

import rs.lib.mp.event.Signal

/**
 * A window of the UI library. Its clear event tells the parts tied to the window (the back stack)
 * to drop their state.
 */
open class Window {
    @JvmField
    val onClear = Signal<Any?>()

    fun clear() {
        onClear.dispatch()
    }
}
