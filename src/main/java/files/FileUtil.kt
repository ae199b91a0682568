package files

import java.io.File

object FileUtil {
    /**
     * Deletes the directory with everything in it; false when something stayed.
     */
    fun deleteDirectory(dir: File): Boolean = dir.deleteRecursively()
}
