package app.landscape

import android.net.Uri

/**
 * Parses a landscape page URL, optionally pointing at a comment:
 * "http://landscape.host/l/634#commento-abc" or "http://landscape.host/l/634?comment=abc" gives
 * the landscape id "http://landscape.host/l/634" and the comment "abc".
 */
object LandscapeUrlParser {
    class Result(private val landscapeId: String, private val comment: String?) {
        fun getLandscapeId(): String = landscapeId

        fun getComment(): String? = comment
    }

    fun parse(url: String): Result {
        val uri = Uri.parse(url)
        val segments = uri.pathSegments
        // The id ends with the segment after "l"; anything after it (e.g. "comments") is dropped.
        val index = segments.indexOf("l")
        val path = if (index != -1 && index + 1 < segments.size) segments.subList(0, index + 2) else segments
        val landscapeId = uri.scheme + "://" + uri.authority + "/" + path.joinToString("/")
        val fragmentComment = uri.fragment?.removePrefix("commento")?.removePrefix("-")
        val comment = uri.getQueryParameter("comment") ?: fragmentComment?.ifEmpty { null }
        return Result(landscapeId, comment)
    }
}
