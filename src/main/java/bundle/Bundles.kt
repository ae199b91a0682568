package bundle

import android.os.Bundle

/**
 * Bundle values become map values; a nested bundle becomes a nested map.
 */
fun bundleToMap(bundle: Bundle): Map<String, Any?> {
    val map = HashMap<String, Any?>()
    for (key in bundle.keySet()) {
        @Suppress("DEPRECATION")
        val value = bundle.get(key)
        map[key] = if (value is Bundle) bundleToMap(value) else value
    }
    return map
}

/**
 * Takes strings, booleans, numbers and nested maps; any other value is stored as its string.
 */
fun mapToBundle(map: Map<String, Any?>): Bundle {
    val bundle = Bundle()
    for ((key, value) in map) {
        when (value) {
            null -> bundle.putString(key, null)
            is String -> bundle.putString(key, value)
            is Boolean -> bundle.putBoolean(key, value)
            is Int -> bundle.putInt(key, value)
            is Long -> bundle.putLong(key, value)
            is Float -> bundle.putFloat(key, value)
            is Double -> bundle.putDouble(key, value)
            is Map<*, *> -> {
                @Suppress("UNCHECKED_CAST")
                bundle.putBundle(key, mapToBundle(value as Map<String, Any?>))
            }
            else -> bundle.putString(key, value.toString())
        }
    }
    return bundle
}
