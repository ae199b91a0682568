/*
 * Keeps an ordered list of entries, each with an identity key, its listener and a once flag.
 * Dispatch calls the entries in order, and a once entry drops itself just before it runs.
 */
package rs.lib.mp.event

/**
 * Listeners run synchronously, in the order they were added. A function listener is known by the
 * function itself, so it can be removed with the same value.
 */
class Signal<T> {
    private class Entry<T>(val key: Any, val listener: EventListener<T>, val once: Boolean)

    private val entries = ArrayList<Entry<T>>()

    fun add(listener: EventListener<T>) = addEntry(listener, listener, false)

    fun add(listener: (T?) -> Unit) = addEntry(listener, EventListener { listener(it) }, false)

    fun addOnce(listener: EventListener<T>) = addEntry(listener, listener, true)

    fun addOnce(listener: (T?) -> Unit) = addEntry(listener, EventListener { listener(it) }, true)

    fun remove(listener: EventListener<T>) = removeKey(listener)

    fun remove(listener: (T?) -> Unit) = removeKey(listener)

    fun removeAll() = entries.clear()

    fun hasListener(listener: EventListener<T>): Boolean = entries.any { it.key === listener }

    fun hasListener(listener: (T?) -> Unit): Boolean = entries.any { it.key === listener }

    @JvmOverloads
    fun dispatch(value: T? = null) {
        // The loop runs over a snapshot, so listeners may add or remove entries during dispatch.
        // An entry removed earlier in the same dispatch is skipped, and an entry added during it
        // first runs on the next dispatch.
        for (entry in entries.toList()) {
            if (!entries.contains(entry)) continue
            // The entry is removed before the call, so a dispatch started from inside this
            // listener does not call it again.
            if (entry.once) entries.remove(entry)
            entry.listener.onEvent(value)
        }
    }

    private fun addEntry(key: Any, listener: EventListener<T>, once: Boolean) {
        // Keys are compared by identity, and a key already present is ignored, so a listener added
        // twice still runs once per dispatch.
        if (entries.any { it.key === key }) return
        entries.add(Entry(key, listener, once))
    }

    private fun removeKey(key: Any) {
        entries.removeAll { it.key === key }
    }
}
