/*
 * Tests the location back stack at three levels: whole screens driven by searches and back
 * presses, BackStack alone with push and pop, and the controller's rules about home and the root.
 * The companion helpers are shared with BackPressTest. fixHome resets the location manager and
 * sets a fixed home. search drives LocationSearchFragment's controller directly instead of typing
 * into its views.
 */
package app.landscape

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.location.ui.mp.search.LocationSearchFragment

@RunWith(RobolectricTestRunner::class)
class BackStackTest {
    @Before
    fun setUp() = fixHome()

    @Test
    fun searchedLocationsPopBackAndALauncherIntentClearsThem() {
        val c = Screens.start()
        val f = Screens.fragment(c)
        search(f, "Paris")
        search(f, "Berlin")
        assertEquals("gn:2950159", YoModel.locationManager.selectedId)
        c.get().onBackPressed()
        Screens.idle()
        assertEquals("gn:2988507", YoModel.locationManager.selectedId)
        // The window shows the popped location, so its text starts with that city's name.
        assertTrue(f.win.stageController.surfaceView.text.startsWith("Paris"))
        // A launcher intent clears the stack, so the next back exits instead of returning further.
        f.onNewIntent(Intent(Intent.ACTION_MAIN))
        c.get().onBackPressed()
        Screens.idle()
        assertTrue(c.get().isFinishing)
    }

    @Test
    fun pushDropsADuplicateTopAndPopDispatchesTheNewTop() {
        val stack = BackStack()
        val tops = ArrayList<BackStack.Item?>()
        stack.popDispatcher.add { tops.add(it!!.item) }
        val a = BackStack.LocationItem("a")
        stack.push(a)
        // Equal to the top, so it is dropped: the stack holds a once.
        stack.push(BackStack.LocationItem("a"))
        stack.push(BackStack.LocationItem("b"))
        // Equal to a, but the top is b, so it is kept: the stack is a, b, a.
        stack.push(BackStack.LocationItem("a"))
        // Each pop dispatches the new top: b, then the first a, then null once empty. A fourth pop
        // finds nothing and returns false.
        assertTrue(stack.pop())
        assertTrue(stack.pop())
        assertTrue(stack.pop())
        assertFalse(stack.pop())
        assertEquals(listOf("location, location=b", "location, location=a", "null"), tops.map { it.toString() })
        // The a left at the bottom is the instance pushed first; the equal second push never
        // entered.
        assertSame(a, tops[1])
    }

    @Test
    fun controllerRefusesHomeAndDropsTheBottomWhenTheTopBecomesRoot() {
        val f = Screens.startMain()
        val controller = f.backStackController
        // The home id is refused as a pushed location.
        assertThrows(IllegalArgumentException::class.java) { controller.pushLocation("#home", false) }
        // After a push with true, the next assert shows popBack has nothing to pop.
        controller.pushLocation("gn:2988507", true)
        assertFalse(controller.popBack())
        controller.pushLocation("gn:2988507", false)
        controller.pushLocation("gn:2950159", true)
        // The top location becomes the root, so the Paris entry beneath it is dropped.
        controller.changeRootLocation("gn:2950159")
        assertTrue(controller.popBack())
        // Paris, the bottom, was dropped: the empty stack selects the new root.
        assertEquals("gn:2950159", YoModel.locationManager.selectedId)
        assertFalse(controller.popBack())
        controller.dispose()
        // After dispose, popBack fails with a NullPointerException.
        assertThrows(NullPointerException::class.java) { controller.popBack() }
    }

    companion object {
        /** The location manager outlives a test: reload it and fix the home, so a search is no home search. */
        fun fixHome() {
            YoModel.locationManager.invalidate()
            YoModel.locationManager.fixedHomeId = "gn:2643743"
        }

        /** Opens the location search, types the name and picks the first city found. */
        fun search(f: MainFragment, name: String) {
            f.openLocationSearch()
            Screens.idle()
            val search = f.childFragmentManager.findFragmentById(R.id.location_search_fragment) as LocationSearchFragment
            search.controller.setQuery(name)
            // Picks the first result right after setQuery, so this relies on cities being filled
            // synchronously.
            search.controller.selectCity(search.controller.cities[0])
            Screens.idle()
            // Choosing a city closes the search, so its fragment is gone.
            assertNull(f.childFragmentManager.findFragmentById(R.id.location_search_fragment))
        }
    }
}
