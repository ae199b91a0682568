/*
 * Event types: an optional type name, a consumed flag, and DeltaEvent's payload.
 */
package rs.lib.mp.event

open class Event(val type: String? = null) {
    var consumed = false
}

open class MpEvent(type: String) : Event(type) {
    companion object {
        val defaultType = "default"
    }
}

class DeltaEvent(type: String, val delta: Any?) : Event(type)
