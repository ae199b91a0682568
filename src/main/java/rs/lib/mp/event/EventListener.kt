/*
 * A one-method listener, plus a helper that turns a Kotlin function into one.
 */
package rs.lib.mp.event

fun interface EventListener<in T> {
    fun onEvent(value: T?)
}

fun <T> createListener(fn: (T?) -> Unit): EventListener<T> = EventListener { fn(it) }
