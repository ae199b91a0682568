/*
 * Checks what back does on the main screen. A searched location is popped before the app exits.
 * Open parts close from the topmost inward. On an empty stack, an exit ad shows only under the
 * tested conditions. Each test starts from a fixed home through BackStackTest.fixHome, and
 * tearDown resets the global debug flag that one test sets.
 */
package app.landscape

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBuild
import runtime.DebugFlags
import yo.activity.MainActivity
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.GeneralOptions

@RunWith(RobolectricTestRunner::class)
class BackPressTest {
    @Before
    fun setUp() = BackStackTest.fixHome()

    @After
    fun tearDown() {
        // DebugFlags is global; leaving it true would turn later tests into debug runs.
        DebugFlags.isDebug = false
    }

    @Test
    fun backPopsTheSearchedLocationThenExits() {
        val c = Screens.start()
        BackStackTest.search(Screens.fragment(c), "Paris")
        assertEquals("gn:2988507", YoModel.locationManager.selectedId)
        // The first back pops the searched location and returns to home while the activity stays
        // open; the second back, on an empty stack, finishes it.
        back(c)
        assertEquals("#home", YoModel.locationManager.selectedId)
        assertFalse(c.get().isFinishing)
        back(c)
        assertTrue(c.get().isFinishing)
    }

    @Test
    fun backClosesTheTopmostPartFirst() {
        val c = Screens.start()
        val f = Screens.fragment(c)
        val fm = f.childFragmentManager
        // Opens three parts in order: organizer, search, then the test panel. The backs must close
        // them in reverse.
        f.win.openLandscapeOrganizer()
        f.openLocationSearch()
        f.testController.toggle()
        Screens.idle()
        back(c)
        assertNull(fm.findFragmentById(R.id.test_fragment_container))
        assertNotNull(fm.findFragmentById(R.id.location_search_fragment))
        back(c)
        assertNull(fm.findFragmentById(R.id.location_search_fragment))
        assertTrue(fm.findFragmentById(R.id.landscape_organizer_container)!!.isVisible)
        back(c)
        assertFalse(fm.findFragmentById(R.id.landscape_organizer_container)!!.isVisible)
        // With the fragments closed, the overlay panel of the stage's screen is what back closes
        // next.
        val panel = f.win.stageController.screen.overlayPanel
        panel.open("Panel")
        back(c)
        assertTrue(panel.isClosed())
        assertFalse(c.get().isFinishing)
        // Before the window is ready the activity handles back itself.
        val early = Robolectric.buildActivity(MainActivity::class.java).create().start().postCreate(null).resume()
        early.get().onBackPressed()
        assertTrue(early.get().isFinishing)
    }

    @Test
    fun exitAdNeedsEnoughSessionsTheOptionAndPortraitOnGoogleDevices() {
        // Each start is a new session; the remote minimum is 3.
        assertFalse(backOnEmptyStack())
        assertFalse(backOnEmptyStack())
        // The third start reaches the minimum of three sessions, so the ad opens.
        assertTrue(backOnEmptyStack())
        GeneralOptions.toShowExitConfirmation = false
        // With the option off, no ad opens even with enough sessions.
        assertFalse(backOnEmptyStack())
        GeneralOptions.toShowExitConfirmation = true
        RuntimeEnvironment.setQualifiers("land")
        // In landscape, the ad still opens while the manufacturer is unchanged.
        assertTrue(backOnEmptyStack())
        ShadowBuild.setManufacturer("Google")
        // In landscape, once the manufacturer is set, the ad no longer opens.
        assertFalse(backOnEmptyStack())
        RuntimeEnvironment.setQualifiers("port")
        // Back to portrait, with the session count reset to zero, so the minimum is not met.
        yo.lib.mp.model.options.GeneralSettings.setActivitySessionCount(0)
        assertFalse(backOnEmptyStack())
        DebugFlags.isDebug = true
        // In a debug build, the ad opens despite the zero session count.
        assertTrue(backOnEmptyStack())
    }

    /** Returns whether back on an empty stack opened the exit ad instead of exiting. */
    private fun backOnEmptyStack(): Boolean {
        // Each call starts a new activity, which counts as one more session.
        val c = Screens.start()
        back(c)
        val opened = Screens.fragment(c).exitAdController.dialog != null
        // Exactly one of the two happens: either the ad opens or the activity finishes.
        assertEquals(!opened, c.get().isFinishing)
        return opened
    }

    private fun back(c: ActivityController<MainActivity>) {
        c.get().onBackPressed()
        // Runs posted work so the asserts see the effects of back.
        Screens.idle()
    }
}
