package threading

import runtime.Threads

/**
 * Thread assertions for Java callers.
 */
object ThreadChecks {
    @JvmStatic
    fun assertMain() {
        Threads.main().assertThread()
    }
}
