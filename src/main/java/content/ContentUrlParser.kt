package content

import android.net.Uri
import host.App
import rs.lib.mp.file.ImageFiles

/**
 * Tells what a content: URL holds, by its MIME type or file extension.
 */
object ContentUrlParser {
    class Info(private val landscape: Boolean, private val photo: Boolean) {
        fun isLandscape(): Boolean = landscape

        fun isPhoto(): Boolean = photo
    }

    /**
     * Null when the url is not a content: URL.
     */
    fun parse(url: String): Info? {
        val uri = Uri.parse(url)
        if (uri.scheme != "content") {
            return null
        }
        val name = uri.lastPathSegment ?: ""
        val type = App.get().contentResolver.getType(uri)
        return Info(name.endsWith(".yla"), ImageFiles.isImage(type) || ImageFiles.isImageUri(uri))
    }
}
