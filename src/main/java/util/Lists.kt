/*
 * Returns the first element matching predicate, or null when none does.
 */
package util

object Lists {
    @JvmStatic
    fun <T> find(list: List<T>, predicate: (T) -> Boolean): T? = list.firstOrNull(predicate)
}
