package analytics

import core.Logger

/**
 * Error reports with their parameters, logged and kept in memory (no crash service here).
 */
object ErrorReporter {
    @JvmField val reports = ArrayList<Throwable>()
    @JvmField val params = HashMap<String, Any?>()

    @JvmStatic
    fun report(t: Throwable) {
        Logger.error(t)
        reports.add(t)
    }

    @JvmStatic
    fun setParam(key: String, value: Any?) {
        params[key] = value
    }
}
