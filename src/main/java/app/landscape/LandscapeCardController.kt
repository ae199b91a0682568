/*
 * Opens the landscape organizer at one landscape, together with reply-to-comment parameters,
 * starting from either a landscape id or a comment link. openComments parses the link and passes
 * its landscape id and comment to openLandscapeCard, which stores both and calls openCard.
 * openCard builds a LandscapeItem, serialises the reply parameters to JSON, logs an analytics
 * event and asks the main window to open the organizer with the extras as a Bundle.
 */
package app.landscape

import analytics.Analytics
import android.net.Uri
import bundle.mapToBundle
import params.ReplyToCommentParams
import core.Logger
import catalog.LandscapeItem
import thumbnail.NativeThumbnails
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeServer

class LandscapeCardController(landscapeOrganizerController: LandscapeOrganizerController) {
    private var comment: String? = null
    private var controller: LandscapeOrganizerController = landscapeOrganizerController
    /**
     * The default id and the "parent 1" comment from init remain in place until the first
     * openLandscapeCard call replaces both.
     */
    private var landscapeId: String = "http://landscape.${YoModel.getRootDomain()}/l/634"


    init {
        comment = "parent 1"
    }

    fun openComments(url: String) {
        val link = LandscapeUrlParser.parse(url)
        openLandscapeCard(link.getLandscapeId(), link.getComment())
    }

    /**
     * Both fields are overwritten on every call, so leaving out the comment clears the comment
     * from the previous call.
     */
    fun openLandscapeCard(landscapeId: String, comment: String? = null) {
        Logger.log("LandscapeCardController", "openLandscapeCard: $landscapeId, comment=${comment}")
        this.landscapeId = landscapeId
        this.comment = comment
        openCard()
    }

    private fun openCard() {
        val landscapeItem = createLandscapeItem(landscapeId)
        val extras = HashMap<String, Any?>()
        val replyToCommentParams = ReplyToCommentParams(comment, landscapeItem)
        extras["extra_scroll_to_landscape"] = landscapeId
        extras["extra_scroll_to_middle"] = true
        // The reply parameters are passed as a string, along with the landscape to scroll to and
        // centre.
        extras["reply_to_comment_params"] = replyToCommentParams.toJsonString()
        val params = HashMap<String, Any?>()
        params["name"] = "view_landscape_card_open_landscape"
        Analytics.logEvent("action", params)
        controller.mainFragment.win.openLandscapeOrganizer(mapToBundle(extras))
    }

    private fun createLandscapeItem(landscapeId: String): LandscapeItem {
        val result = LandscapeItem("some other category", landscapeId)
        result.setEnabled(true)
        // The display name is the last path segment of the id, or the whole id when there is no
        // segment. Remote thumbnails are resolved from that name, and ids that are neither remote
        // nor native get no thumbnail.
        val name: String? = Uri.parse(landscapeId).getLastPathSegment()
        result.name = name ?: landscapeId
        result.thumbnailUrl = when {
            LandscapeInfo.isRemote(landscapeId) -> {
                LandscapeServer.resolvePhotoThumbnailUrl(result.name)
            }

            LandscapeInfo.isNative(landscapeId) -> {
                NativeThumbnails.resolve(landscapeId)
            }

            else -> {
                null
            }
        }
        return result
    }

    fun attach(value: LandscapeOrganizerController) {
        controller = value
    }
}
