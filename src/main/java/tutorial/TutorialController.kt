package tutorial

import app.guide.AndroidGuideController
import app.guide.NewLandscapesGuide
import app.guide.NotificationPermissionGuide
import app.landscape.MainFragment
import guides.Guide

/**
 * Starts guides on request (the debug menu): the new-landscapes welcome and a test run of the
 * notification-permission guide. A guide already on screen is replaced; dispose() cancels the
 * guide started here.
 */
class TutorialController(private val fragment: MainFragment) {
    private var guide: Guide? = null
    private val guideController: AndroidGuideController
        get() = fragment.win.guideController

    fun showNewLandscapesGuide() {
        val guide = NewLandscapesGuide(guideController)
        guide.setShowWelcomeDialog(true)
        guide.isForced = true
        this.guide = guide
        guideController.show(guide)
    }

    fun test2() {
        val guide = NotificationPermissionGuide(guideController)
        guide.isForced = true
        this.guide = guide
        guideController.show(guide)
    }

    fun dispose() {
        guide?.cancel()
        guide = null
    }
}
