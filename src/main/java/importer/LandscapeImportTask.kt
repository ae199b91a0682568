package importer

import android.net.Uri
import host.App
import rs.lib.mp.RsError
import rs.lib.mp.task.Task
import java.io.File
import java.io.FileNotFoundException

/**
 * Copies a landscape file (content: or file: url) into the app's landscape folder. The landscape
 * id is then the file url of the copy.
 */
class LandscapeImportTask(private val url: String) : Task() {
    private var landscapeId: String? = null

    fun getLandscapeId(): String? = landscapeId

    override fun doStart() {
        val context = App.get()
        val uri = Uri.parse(url)
        val dir = File(context.filesDir, "landscapes")
        dir.mkdirs()
        val file = File(dir, uri.lastPathSegment?.substringAfterLast('/') ?: "landscape.yla")
        try {
            val input = context.contentResolver.openInputStream(uri) ?: throw FileNotFoundException(url)
            input.use { stream -> file.outputStream().use { stream.copyTo(it) } }
        } catch (e: Exception) {
            errorFinish(RsError("import", "Landscape import failed: " + e.message))
            return
        }
        landscapeId = Uri.fromFile(file).toString()
        done()
    }
}
