package yo.lib.mp.model.ui

/** What the landscape organizer returns: the picked landscape (null = none) and what changed. */
class LandscapeOrganizerResult(var selectedLandscapeId: String? = null) {
    var isLandscapeModified = false
    var isInvalidated = false
}
