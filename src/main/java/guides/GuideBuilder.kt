/*
 * Collection guide whose setters must be called before start(), because launch() only reads the
 * values they store.
 */
package guides

import android.os.Bundle
import android.widget.Toast
import app.guide.AndroidGuideController
import core.Logger
import yo.lib.mp.model.ui.LandscapeOrganizerResult

/**
 * The collection guide: shows its title, selects the new landscape when one was chosen, and opens
 * the landscape organizer scrolled to the selected landscape. It finishes when the organizer
 * returns.
 */
class GuideBuilder(controller: AndroidGuideController) : Guide(controller) {
    private var title: String? = null
    private var selectedLandscapeId: String? = null
    private var isNewLandscapeSelected = false

    fun setTitle(title: String) {
        this.title = title
    }

    fun setSelectedLandscapeId(landscapeId: String?) {
        selectedLandscapeId = landscapeId
    }

    fun setNewLandscapeSelected(value: Boolean) {
        isNewLandscapeSelected = value
    }

    override fun launch() {
        Logger.debug("GuideBuilder.launch(), selectedLandscapeId=$selectedLandscapeId, isNewLandscapeSelected=$isNewLandscapeSelected")
        val win = controller.window
        // Local copies of the fields allow the null checks to smart-cast.
        val title = title
        if (title != null) {
            Toast.makeText(win.activity, title, Toast.LENGTH_SHORT).show()
        }
        val params = Bundle()
        val landscapeId = selectedLandscapeId
        if (landscapeId != null) {
            // Only a newly chosen landscape is applied to the window; otherwise the id only
            // preselects the landscape and scrolls the organizer to it, centred.
            if (isNewLandscapeSelected) {
                win.selectLandscape(landscapeId, true)
            }
            params.putString("selectedLandscapeId", landscapeId)
            params.putString("extra_scroll_to_landscape", landscapeId)
            params.putBoolean("extra_scroll_to_middle", true)
        }
        // The guide ends whenever the organizer returns, whatever result it carries, so finish()
        // and onFinish follow the organizer closing.
        win.openLandscapeOrganizer(params) { _: LandscapeOrganizerResult ->
            finish()
        }
    }
}
