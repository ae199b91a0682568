package organizer

import yo.host.ui.landscape.LandscapeOrganizerFragment

/**
 * The organizer as an alternative host (the TV screen) places it; the main screen uses
 * LandscapeOrganizerFragment through LandscapeOrganizerController.
 */
class OrganizerFragment : LandscapeOrganizerFragment()
