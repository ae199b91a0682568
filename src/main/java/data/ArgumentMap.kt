package data

/**
 * Read-only arguments passed between screens, as a map of plain values.
 */
class ArgumentMap(private val map: Map<String, Any?>) {
    fun getStringOrNull(key: String): String? = map[key] as String?

    fun getString(key: String, default: String): String = map[key] as String? ?: default

    fun getBoolean(key: String, default: Boolean): Boolean = map[key] as Boolean? ?: default

    fun toMap(): Map<String, Any?> = HashMap(map)
}
