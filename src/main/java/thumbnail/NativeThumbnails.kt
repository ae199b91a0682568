package thumbnail

import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.landscape.NativeLandscapeIds

/**
 * Thumbnails of the shipped landscapes, served beside the photo landscapes' thumbnails.
 */
object NativeThumbnails {
    /** Null for an id that is not a shipped landscape. */
    fun resolve(landscapeId: String): String? {
        val shortId = NativeLandscapeIds.findShortId(landscapeId) ?: return null
        return LandscapeServer.LANDSCAPE_BASE_URL + "/native/" + shortId + "/thumbnail.jpg"
    }
}
