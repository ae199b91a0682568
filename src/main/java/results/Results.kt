package results

import android.content.Intent
import yo.lib.mp.model.ui.LandscapeOrganizerResult

/**
 * Puts the organizer result into intent's extras and returns the intent.
 */
fun writeToIntent(result: LandscapeOrganizerResult, intent: Intent): Intent {
    intent.putExtra("selectedLandscapeId", result.selectedLandscapeId)
    intent.putExtra("isLandscapeModified", result.isLandscapeModified)
    intent.putExtra("isInvalidated", result.isInvalidated)
    return intent
}
