package analytics

import core.Logger

/**
 * Analytics events and user properties, logged and kept in memory (no analytics service here).
 */
object Analytics {
    @JvmField val events = ArrayList<Pair<String, Map<String, *>?>>()
    @JvmField val userProperties = HashMap<String, String>()

    @JvmStatic
    fun logEvent(name: String, params: Map<String, *>?) {
        Logger.log("Analytics", "event $name $params")
        events.add(name to params?.toMap())
    }

    @JvmStatic
    fun setUserProperty(name: String, value: String) {
        userProperties[name] = value
    }
}
