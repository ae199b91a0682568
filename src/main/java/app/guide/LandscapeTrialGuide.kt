/*
 * Runs the trial flow for one landscape, picking a dialog from its trial state: the trial-over
 * dialog when trialDaysCounter is 0, the unlocked dialog for a rewarded trial, and otherwise the
 * trial offer. From the trial-over dialog, a rewarded-video success unlocks the landscape and
 * leads to the unlocked dialog. Other rewarded results, and dismissing the dialog, lead to
 * replaceLandscapeWithVillage, which switches locations away from this landscape and finishes the
 * guide. Every lookup expects the landscape to be in LandscapeInfoCollection: the `as
 * LandscapeInfo` casts throw if it is absent.
 */
package app.guide

import android.app.AlertDialog
import android.content.DialogInterface
import app.landscape.MainFragment
import timing.TimeUtil
import core.Logger
import dialogs.OptionDialog
import guides.DialogGuide
import locale.Localizer
import host.App
import analytics.ErrorReporter
import rs.lib.mp.event.EventListener
import store.ChoiceResult
import store.LandscapeStore
import window.AndroidWindow
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.ui.LandscapeOrganizerResult

class LandscapeTrialGuide(host: AndroidGuideController, private val landscapeId: String) : DialogGuide(host) {
    var reminderShown = false

    /**
     * Called after a rewarded unlock has been stored; the guide finishes only when the unlocked
     * dialog is dismissed.
     */
    fun onTrialDone() {
        showUnlockedDialog()
    }

    /**
     * Trial state is reset only when the counter has run out. The village landscape replaces this
     * one in the main location's city info and in the geo location info, each only if it currently
     * uses this landscape. The location manager is applied afterwards either way.
     */
    private fun replaceLandscapeWithVillage() {
        val trialInfo = LandscapeInfoCollection.getOrNull(this.landscapeId) as LandscapeInfo
        if ((trialInfo.trialDaysCounter) == (0)) {
            // Trial is over, reset the trial state
            trialInfo.setTrialTimestamp(0L)
            trialInfo.isRewardedTrial = false
        }
        val locationManager = App.get().model.locationManager
        val mainInfo = checkNotNull(requireController().model.location.mainInfo)
        val cityInfo = mainInfo.resolveCityInfo()
        if (cityInfo.landscapeId == this.landscapeId) {
            cityInfo.setLandscapeId("com.yowindow.village")
            cityInfo.apply()
            // Marks the whole main info as changed before apply() publishes it.
            mainInfo.requestDelta().all = true
            mainInfo.apply()
        }
        val info = locationManager.geoLocationInfo
        if (info.landscape == this.landscapeId) {
            info.setLandscape("com.yowindow.village")
            info.apply()
        }
        locationManager.apply()
        // The trial-over dialog is done: closed, or its video not watched.
        finish()
    }

    /**
     * The dialog cannot be cancelled by back press or outside touch, so the user must choose
     * unlock, the rewarded video, a new landscape, or dismissal.
     */
    private fun showTrialOverDialog() {
        val mainFragment = (requireController() as AndroidWindow).fragment as MainFragment
        val landscapeInfo = checkNotNull(LandscapeInfoCollection.getOrNull(this.landscapeId))
        val optionDialog = OptionDialog(mainFragment, Localizer.translate("Landscape trial period is over"), null, 1)
        optionDialog.setTrialOver(true)
        optionDialog.setUnlockButtonText(Localizer.translate("Unlock landscape"))
        optionDialog.enableRewardedVideo()
        optionDialog.setRewardedButtonText(Localizer.getRewardedOffer(3))
        // Result codes 6, 2 and 5 all go to replacement. Any other code counts as success: the
        // landscape is unlocked with result.value and the trial timestamp restarts at the current
        // time.
        optionDialog.setOnRewardedResult { result: ChoiceResult ->
            if ((result.code == 6 || result.code == 2
                            || result.code == 5)
            ) {
                onTrialOverSelected()
            } else {
                LandscapeStore.unlock(landscapeInfo, result.value)
                landscapeInfo.setTrialTimestamp(TimeUtil.now())
                landscapeInfo.apply()
                onTrialDone()
            }
        }
        optionDialog.setCancelable(false)
        optionDialog.setCanceledOnTouchOutside(false)
        optionDialog.setSelectButtonVisible(true)
        optionDialog.setSelectButtonText(Localizer.translate("Select a landscape"))
        optionDialog.setOnSelect {
            // Hidden rather than dismissed, so the same dialog can be shown again when the
            // organizer returns with no selection.
            optionDialog.dialog.hide()
            Logger.debug("notifyTrialIsOver(), before native-window open")
            mainFragment.onBeforeNativeWindowOpen()
            mainFragment.win.openLandscapeOrganizer(onResult = { result: LandscapeOrganizerResult ->
                if (result.selectedLandscapeId == null) {
                    optionDialog.dialog.show()
                } else {
                    // When a landscape is picked, the trial state is cleared the same way
                    // replaceLandscapeWithVillage does it before the dialog is dismissed.
                    if (landscapeInfo.trialDaysCounter == 0) {
                        landscapeInfo.setTrialTimestamp(0L)
                        landscapeInfo.isRewardedTrial = false
                    }
                    optionDialog.dialog.dismiss()
                }

                mainFragment.onAfterNativePopupClosed()
            }
            )
        }
        // Any dismissal of this dialog ends in replaceLandscapeWithVillage, which also finishes
        // the guide.
        optionDialog.setOnDismissAction { onReplaceRequested() }
        optionDialog.show { }
    }

    private fun onReplaceRequested() {
        this.replaceLandscapeWithVillage()
    }

    /**
     * Without a loaded manifest the error is reported, but the dialog is still shown, using "?" as
     * the name and -1 as the image id. Closing it finishes the guide unless the guide was
     * cancelled.
     */
    private fun showTrialDialog() {
        val trialInfo = LandscapeInfoCollection.getOrNull(this.landscapeId) as LandscapeInfo
        val name: String
        val drawableId: Int
        if (trialInfo.hasManifest) {
            name = Localizer.translate(checkNotNull(trialInfo.manifest.name))
            drawableId = trialInfo.manifest.drawableId
        } else {
            ErrorReporter.report(IllegalStateException("manifest is not loaded yet, trial dialog skipped"))
            name = "?"
            drawableId = -1
        }
        var message = Localizer.format("\"{0}\" landscape is a part of Full Version.", name)
        message += " " + Localizer.translate("However, you can try it now.")
        val mainFragment = (controller.window as AndroidWindow).fragment as MainFragment
        val dialog = OptionDialog(mainFragment, name, message, 1)
        (dialog).setUnlockButtonText(Localizer.translate("Unlock landscape"))
        (dialog).setFullVersionText(Localizer.translate("All the landscapes available in Full Version of YoWindow"))
        (dialog).setSelectButtonVisible(false)
        (dialog).setImageId(drawableId)
        (dialog).setTrialDaysCounter(trialInfo.trialDaysCounter)
        (dialog).show { }
        dialog.onClose.add(object : EventListener<Any?> {
            override fun onEvent(o: Any?) {
                if (this@LandscapeTrialGuide.isCancelled) {
                    return
                }

                this@LandscapeTrialGuide.finish()
            }
        }
        )
    }

    /**
     * The alert has a title and message but no buttons set here, so dismissal is its only exit.
     * Dismissal finishes the guide unless it was cancelled.
     */
    private fun showUnlockedDialog() {
        val landscapeInfo = LandscapeInfoCollection.getOrNull(this.landscapeId) as LandscapeInfo
        val name: String
        if (landscapeInfo.hasManifest) {
            name = Localizer.translate(checkNotNull(landscapeInfo.manifest.name))
        } else {
            ErrorReporter.report(IllegalStateException("manifest is not loaded yet, trial dialog skipped"))
            name = "?"
        }
        val activity = (requireController() as AndroidWindow).activity
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(Localizer.format("Landscape \"{0}\" unlocked.", name))
        builder.setMessage(Localizer.getUnlockedMessage(3))
        val dialog = builder.create()
        dialog.setOnDismissListener(
                DialogInterface.OnDismissListener { dialogInterface ->
                    this@LandscapeTrialGuide.onUnlockedDialogDismissed(
                            dialogInterface
                    )
                }
        )
        dialog.show()
    }

    private fun onUnlockedDialogDismissed(dialogInterface: DialogInterface?) {
        // A cancelled guide is not finished again from here.
        if (!this.isCancelled) {
            this.finish()
        }
    }

    /**
     * Also reached from the rewarded-result callback when the result code is 6, 2 or 5.
     */
    fun onTrialOverSelected() {
        this.replaceLandscapeWithVillage()
    }

    /**
     * The counter check comes first: a rewarded trial whose counter has reached 0 gets the
     * trial-over dialog, not the unlocked one.
     */
    protected override fun doStart() {
        val trialInfo = LandscapeInfoCollection.getOrNull(this.landscapeId) as LandscapeInfo
        if (trialInfo.trialDaysCounter == 0) {
            this.showTrialOverDialog()
        } else if (trialInfo.isRewardedTrial) {
            this.showUnlockedDialog()
        } else {
            this.showTrialDialog()
        }
    }
}
