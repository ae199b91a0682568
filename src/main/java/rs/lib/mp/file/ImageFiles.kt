package rs.lib.mp.file

import android.net.Uri

object ImageFiles {
    private val EXTENSIONS = setOf("jpg", "jpeg", "png", "webp", "gif", "bmp", "heic", "heif")

    /**
     * True for an image MIME type such as "image/jpeg".
     */
    fun isImage(mimeType: String?): Boolean = mimeType != null && mimeType.startsWith("image/")

    /**
     * True when the last path segment has an image extension.
     */
    fun isImageUri(uri: Uri): Boolean {
        val name = uri.lastPathSegment ?: return false
        return name.substringAfterLast('.', "").lowercase() in EXTENSIONS
    }
}
