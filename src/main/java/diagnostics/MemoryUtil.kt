package diagnostics

import android.os.Debug

object MemoryUtil {
    fun getMemoryReport(): String {
        val runtime = Runtime.getRuntime()
        val mb = 1024 * 1024
        return "memory: java used=" + (runtime.totalMemory() - runtime.freeMemory()) / mb + "MB" +
            ", total=" + runtime.totalMemory() / mb + "MB" +
            ", max=" + runtime.maxMemory() / mb + "MB" +
            ", native allocated=" + Debug.getNativeHeapAllocatedSize() / mb + "MB"
    }
}
