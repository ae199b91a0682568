package params

/**
 * How the landscape organizer opens: where it scrolls, for which location, and what it offers.
 */
class LandscapeOrganizerParams {
    var scrollToLandscapeId: String? = null
    var scrollToMiddle = false
    var locationId: String? = null
    var resolvedLocationId: String? = null
    private var selectedLandscapeId: String? = null
    var isOpenEnabled = true
    var isOpenCameraEnabled = true
    var isGalleryAndCameraButtonsDiscovery = false
    var isLandscapeSelectionMode = false
    var isHomeGeoLocation = false
    var isNewGeoLocation = false
    var replyToCommentParams: ReplyToCommentParams? = null

    fun setSelectedLandscapeId(id: String?) {
        selectedLandscapeId = id
    }

    fun getSelectedLandscapeId(): String? = selectedLandscapeId
}
