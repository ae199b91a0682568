package diagnostics

import core.Logger

/** Marks where the code passed: logs the calling method and keeps it, so a run can read the path. */
object Tracer {
    @JvmField
    val marks = ArrayList<String>()

    @JvmStatic
    fun mark() {
        val caller = Throwable().stackTrace[1]
        val mark = caller.className + "." + caller.methodName + ":" + caller.lineNumber
        marks.add(mark)
        Logger.debug("Tracer", mark)
    }
}
