/*
 * Drives the main screen through the landscape trial guide and the new landscapes guide, checking
 * the dialog, the selected landscape and the guide controller after each user step. start()
 * cancels any guide already on screen and selects the village, so each test begins from the same
 * landscape. pick() clicks an organizer row by its text, and landscapeId() reads the landscape of
 * the selected location. tearDown puts back the airport trial's timestamp, days and rewarded flag
 * and the video answer, which the tests change and later tests read.
 */
package app.landscape

import analytics.ErrorReporter
import android.content.Intent
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import app.guide.LandscapeTrialGuide
import app.guide.NewLandscapesViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import yo.app.R
import yo.app.view.ads.RewardedVideo
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.NativeLandscapeIds

/**
 * The landscape trial guide and the new landscapes guide.
 */
@RunWith(RobolectricTestRunner::class)
class LandscapeGuidesTest {
    /**
     * The prefixed native id of the airport landscape; the trial entry is looked up once per test
     * instance, and the !! fails construction if the collection has no such entry.
     */
    private val trialId = NativeLandscapeIds.PREFIX + "airport"
    private val trial = LandscapeInfoCollection.getOrNull(trialId)!!

    @After
    fun tearDown() {
        // The video answer goes back to NOT_AVAILABLE, and trialDays goes back to 3, the value
        // pickingATrialLandscapeOffersItsTrial expects to see as "Trial days left: 3".
        RewardedVideo.answerForTest(RewardedVideo.Outcome.NOT_AVAILABLE)
        trial.setTrialTimestamp(0L)
        trial.isRewardedTrial = false
        trial.trialDays = 3
    }

    /** The main screen with no guide on screen and the village landscape. */
    private fun start(): MainFragment {
        val f = Screens.startMain()
        // The safe call makes this a no-op when startup showed no guide, so currentGuide starts
        // out null either way.
        f.win.guideController.currentGuide?.cancel()
        f.win.selectLandscape(NativeLandscapeIds.PREFIX + "village", true)
        return f
    }

    /**
     * The organizer is looked up in the main fragment's child manager; the !! and requireView
     * throw unless the organizer is already open, so callers must open it first.
     */
    private fun organizerList(f: MainFragment) =
        f.childFragmentManager.findFragmentById(R.id.landscape_organizer_container)!!.requireView().findViewById<ListView>(R.id.organizer_list)

    private fun pick(f: MainFragment, name: String) {
        val list = organizerList(f)
        // first throws when no row's toString equals the name, so a missing landscape fails here
        // rather than clicking a wrong row.
        val i = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == name }
        // A row view is built from the adapter because performItemClick needs a view and the row
        // may not be laid out.
        list.performItemClick(list.adapter.getView(i, null, list), i, 0)
        Screens.idle()
    }

    /**
     * The landscape is derived from the selected location id, so these assertions follow whatever
     * landscape that location points to.
     */
    private fun landscapeId() = YoModel.landscapeManager.findLandscapeIdForLocationId(YoModel.locationManager.selectedId)

    /**
     * Only AppCompat dialogs pass this cast; the unlock message in trialOverDialogResults is a
     * framework AlertDialog and is read through its shadow instead.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun text(id: Int) = dialog().findViewById<TextView>(id)!!.text.toString()

    /**
     * Picking Airport in the catalog shows the trial guide and starts the trial clock; the
     * negative button then ends the guide and keeps Airport selected.
     */
    @Test
    fun pickingATrialLandscapeOffersItsTrial() {
        val f = start()
        f.win.openLandscapeCatalog()
        Screens.idle()
        pick(f, "Airport")
        assertTrue(f.win.guideController.currentGuide is LandscapeTrialGuide)
        assertTrue(dialog().isShowing)
        assertEquals("Trial days left: 3", text(R.id.option_days))
        assertTrue(text(R.id.option_message).startsWith("\"Airport\" landscape"))
        // The pick started the trial clock
        assertTrue(YoModel.prefs.getLong("landscape.$trialId.trialTimestamp", 0L) > 0L)
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        Screens.idle()
        assertNull(f.win.guideController.currentGuide)
        assertEquals(trialId, landscapeId())
    }

    @Test
    fun trialOverDialogResults() {
        val f = start()
        val guides = f.win.guideController
        f.win.selectLandscape(trialId, true)
        // A timestamp of 1 with 3 trial days makes the guide show its over state, as the next
        // assertion checks.
        trial.setTrialTimestamp(1L)
        guides.show(LandscapeTrialGuide(guides, trialId))
        val over = dialog()
        assertEquals("The trial is over", text(R.id.option_days))
        // Back does not close the over dialog; only its buttons lead on.
        over.onBackPressed()
        assertTrue(over.isShowing)
        // Select: the organizer opens; back without a pick brings the dialog back
        over.findViewById<Button>(R.id.option_select)!!.performClick()
        Screens.idle()
        assertFalse(over.isShowing)
        // The fragment handles this back press (it returns true) and the over dialog shows again.
        assertTrue(f.onBackPressed())
        Screens.idle()
        assertTrue(over.isShowing)
        // No video available (code 6): the village comes back and the guide ends
        over.findViewById<Button>(R.id.option_rewarded)!!.performClick()
        Screens.idle()
        // The last recorded video show is for the "landscape_trial" placement.
        assertEquals(listOf("landscape_trial"), RewardedVideo.shows.takeLast(1))
        assertEquals(NativeLandscapeIds.PREFIX + "village", landscapeId())
        assertNull(guides.currentGuide)

        // A watched video unlocks and restarts the trial
        f.win.selectLandscape(trialId, true)
        trial.setTrialTimestamp(1L)
        guides.show(LandscapeTrialGuide(guides, trialId))
        // Answering REWARDED before the click makes the next video attempt succeed.
        RewardedVideo.answerForTest(RewardedVideo.Outcome.REWARDED)
        dialog().findViewById<Button>(R.id.option_rewarded)!!.performClick()
        Screens.idle()
        assertEquals("Landscape \"Airport\" unlocked.", org.robolectric.Shadows.shadowOf(ShadowDialog.getLatestDialog() as android.app.AlertDialog).title)
        assertTrue(trial.isRewardedTrial)
        // A watched video sets the rewarded flag and resets the counter to the full 3 days.
        assertEquals(3, trial.trialDaysCounter)
        assertEquals(trialId, landscapeId())
    }

    /**
     * Launching with the new landscapes action shows a toast and the new landscapes guide; picking
     * Valley selects it, finishes that guide and clears the controller.
     */
    @Test
    fun newLandscapesIntentOpensTheCollectionAndFinishes() {
        val f = Screens.startMain(Intent("yo.activity.ACTION_NEW_LANDSCAPES"))
        val guide = f.win.guideController.currentGuide
        assertTrue(guide is app.guide.NewLandscapesGuide)
        assertEquals("New landscapes added", ShadowToast.getTextOfLatestToast())
        pick(f, "Valley")
        assertEquals(NativeLandscapeIds.PREFIX + "valley", landscapeId())
        assertTrue(guide!!.isFinished)
        assertNull(f.win.guideController.currentGuide)
    }

    /**
     * The Try button on the welcome dialog closes it and ends the guide, selects Seaside and
     * checks its row in the organizer.
     */
    @Test
    fun welcomeDialogTryOpensTheNewLandscapes() {
        val f = start()
        f.getTutorialController().showNewLandscapesGuide()
        Screens.idle()
        val welcome = dialog()
        val tryButton = welcome.findViewById<Button>(R.id.button)!!
        assertTrue(tryButton.isEnabled)
        tryButton.performClick()
        Screens.idle()
        assertFalse(welcome.isShowing)
        assertNull(f.win.guideController.currentGuide)
        // The first new landscape is selected and the organizer scrolled to it
        assertEquals(NativeLandscapeIds.PREFIX + "seaside", landscapeId())
        assertEquals("Seaside", organizerList(f).let { it.adapter.getItem(it.checkedItemPosition).toString() })
        pick(f, "Seaside")
        // After Seaside is picked, the selected location id is still "#home".
        assertEquals("#home", YoModel.locationManager.selectedId)
    }

    @Test
    fun anEmptyNewLandscapesListIsReportedAndTheWelcomeCloses() {
        val f = start()
        f.getTutorialController().showNewLandscapesGuide()
        Screens.idle()
        // The collection fragment lives in the activity's fragment manager, not in the main
        // fragment's child manager like the organizer.
        val collection = f.requireFragmentManager().findFragmentById(R.id.fragment_container)!!
        // Pushing an empty list into the view model makes the guide report "No new items found",
        // close the welcome dialog and end.
        ViewModelProviders.of(collection).get(NewLandscapesViewModel::class.java).items.value = emptyList()
        Screens.idle()
        assertEquals("No new items found", ErrorReporter.reports.last().message)
        assertFalse(dialog().isShowing)
        assertNull(f.win.guideController.currentGuide)
    }
}
