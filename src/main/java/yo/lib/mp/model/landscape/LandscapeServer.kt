package yo.lib.mp.model.landscape

import android.net.Uri
import yo.lib.mp.model.YoModel
import java.io.File

/**
 * The landscape server's addresses. A landscape page is "<LANDSCAPE_BASE_URL>/<short id>" (http
 * or https); its comments page adds a "#commento..." fragment.
 */
object LandscapeServer {
    val LANDSCAPE_BASE_URL: String
        get() = "http://landscape." + YoModel.getRootDomain() + "/l"

    fun getCachePath(): String = File(YoModel.context.cacheDir, "landscapes").path

    fun isLandscapeUrl(url: String): Boolean =
        url.substringAfter("://").startsWith("landscape." + YoModel.getRootDomain() + "/l/")

    fun isLandscapeCommentoUrl(url: String): Boolean =
        isLandscapeUrl(url) && Uri.parse(url).fragment?.startsWith("commento") == true

    /** "http://landscape.<domain>/l/634" gives "634"; a shipped landscape gives its short name. */
    fun getShortId(id: String): String = NativeLandscapeIds.findShortId(id) ?: Uri.parse(id).lastPathSegment ?: id

    fun resolvePhotoThumbnailUrl(shortId: String?): String? {
        if (shortId == null) return null
        return "$LANDSCAPE_BASE_URL/$shortId/thumbnail.jpg"
    }
}
