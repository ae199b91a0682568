package app.guide

import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import app.landscape.MainFragment
import app.landscape.MainScreen
import app.landscape.RatingController
import core.Logger
import guides.Guide
import locale.Localizer
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.options.GeneralOptions

/**
 * Runs the guides of one window, one at a time. A new guide is refused while another is on screen,
 * unless it is forced, which cancels the current one.
 */
class AndroidGuideController(val window: MainScreen) {
    val mainFragment: MainFragment
        get() = window.fragment as MainFragment
    var currentGuide: Guide? = null
        private set

    fun show(guide: Guide) {
        val current = currentGuide
        if (current != null) {
            if (!guide.isForced) {
                Logger.debug("AndroidGuideController.show(), refused while another guide is on screen")
                return
            }
            current.cancel()
        }
        currentGuide = guide
        guide.onFinish.add {
            if (currentGuide === guide) {
                currentGuide = null
            }
        }
        guide.start()
    }

    /**
     * The notification's build is newer than this one: offers the update in the store. The
     * notification's location (and day) reach the window through its input, not through here.
     */
    fun showUpdate(locationId: String?) {
        Logger.debug("AndroidGuideController.showUpdate(), locationId=$locationId")
        AlertDialog.Builder(mainFragment.requireActivity())
            .setTitle(Localizer.translate("Update available"))
            .setMessage(Localizer.translate("A new version of the app is available."))
            .setPositiveButton(Localizer.translate("Update")) { _, _ -> RatingController.openStorePage(mainFragment) }
            .setNegativeButton(Localizer.translate("Later"), null)
            .show()
    }

    /**
     * Shows the landscape a notification suggests, and offers its trial when it is a trial
     * landscape. The location and day come to the window through its input.
     */
    fun showLocationLandscape(locationId: String?, day: String?, landscapeId: String) {
        Logger.debug("AndroidGuideController.showLocationLandscape(), locationId=$locationId, day=$day, landscapeId=$landscapeId")
        window.selectLandscape(landscapeId, true)
        if (isTrialLandscape(landscapeId)) {
            show(LandscapeTrialGuide(this, landscapeId))
        }
    }

    /**
     * First the notification-permission guide, while notifications are off and were never asked
     * for; else the trial guide, when the main location shows a trial landscape.
     */
    fun showStartupGuide() {
        val notificationsEnabled = NotificationManagerCompat.from(window.activity).areNotificationsEnabled()
        if (!notificationsEnabled && !GeneralOptions.notificationPermissionRequested) {
            show(NotificationPermissionGuide(this))
            return
        }
        val mainId = window.model.location.mainId ?: return
        val landscapeId = YoModel.landscapeManager.resolveLandscapeIdForLocationId(mainId)
        if (isTrialLandscape(landscapeId)) {
            show(LandscapeTrialGuide(this, landscapeId))
        }
    }

    /**
     * A landscape just picked in the organizer: a trial landscape offers its trial.
     */
    fun showLandscapeTrial(landscapeId: String) {
        if (isTrialLandscape(landscapeId)) {
            show(LandscapeTrialGuide(this, landscapeId))
        }
    }

    fun dispose() {
        currentGuide?.cancel()
        currentGuide = null
    }

    /**
     * Trial landscapes are offered to free users only; the full version has them all.
     */
    private fun isTrialLandscape(landscapeId: String): Boolean {
        val info = LandscapeInfoCollection.getOrNull(landscapeId) ?: return false
        return info.isTrial && YoModel.isFree()
    }
}
