/*
 * Robolectric tests of the landscape organizer fragment that the main fragment hosts in
 * R.id.landscape_organizer_container, and of the landscape card that opens it. The helpers find
 * the fragment, which is null once it has been removed, and its view model, whose params show what
 * an open asked for. They click list rows, running posted work afterwards, and resolve the
 * landscape of the selected location, which is what a pick is expected to change. The tests cover
 * opening from the overflow menu, params built from arguments and geo state, back-press order,
 * results held while paused, recreation, comment URLs and sky-eraser results.
 */
package app.landscape

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import app.guide.LandscapeTrialGuide
import catalog.LandscapeItem
import data.ArgumentMap
import landscapes.LandscapeOrganizerViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import menu.MenuItem
import yo.app.R
import yo.host.ui.landscape.LandscapeOrganizerFragment
import yo.host.ui.landscape.LandscapeViewModelFactory
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.landscape.NativeLandscapeIds
import yo.lib.mp.model.options.UiOptions
import yo.lib.mp.model.ui.LandscapeOrganizerResult

/** The landscape organizer and the landscape card. */
@RunWith(RobolectricTestRunner::class)
class OrganizerTest {
    /**
     * Uses a nullable cast, so a missing fragment gives null, and later asserts rely on that to
     * detect removal.
     */
    private fun organizer(f: MainFragment) =
        f.childFragmentManager.findFragmentById(R.id.landscape_organizer_container) as LandscapeOrganizerFragment?

    private fun model(f: MainFragment) =
        ViewModelProviders.of(organizer(f)!!, LandscapeViewModelFactory.getInstance()).get(LandscapeOrganizerViewModel::class.java)

    private fun click(list: ListView, position: Int) {
        // Builds a fresh row view only to pass as the clicked view, with an id of 0, then runs
        // posted work so the pick is applied before the asserts.
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        Screens.idle()
    }

    private fun list(f: MainFragment) = organizer(f)!!.requireView().findViewById<ListView>(R.id.organizer_list)

    private fun pick(f: MainFragment, name: String) {
        val list = list(f)
        // Matches the row by the adapter item's toString. first throws NoSuchElementException if
        // no row has that name.
        click(list, (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == name })
    }

    /**
     * The landscape id assigned to the selected location, read before and after picks.
     */
    private fun landscapeId() = YoModel.landscapeManager.resolveLandscapeIdForLocationId(YoModel.locationManager.selectedId)

    @Test
    fun overflowLandscapeRowOpensTheOrganizerAndAPickIsApplied() {
        val f = Screens.startMain()
        f.overflowMenuController.open()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        val menu = popup.contentView.findViewById<ListView>(R.id.overflow_menu_list)
        // Opens the organizer the way a user does, through the overflow row whose action is
        // "landscape".
        click(menu, (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as MenuItem).action == "landscape" })
        assertTrue(organizer(f)!!.isVisible)
        // Nothing chosen yet: the row of the landscape shown is marked
        assertEquals(landscapeId(), (list(f).adapter.getItem(list(f).checkedItemPosition) as LandscapeItem).id)
        pick(f, "Valley")
        assertFalse(organizer(f)!!.isVisible)
        assertEquals(NativeLandscapeIds.PREFIX + "valley", landscapeId())
        // A pick also changes the stage caption, which ends with the landscape name.
        assertTrue(f.win.stageController.screen.caption!!.endsWith("Valley"))
    }

    @Test
    fun createParamsDefaultsAndGeoRules() {
        // An empty ArgumentMap yields the defaults: open and camera enabled, everything else off
        // or null.
        val defaults = LandscapeOrganizerController.createParams(ArgumentMap(emptyMap()))
        assertTrue(defaults.isOpenEnabled && defaults.isOpenCameraEnabled)
        assertFalse(defaults.isLandscapeSelectionMode || defaults.scrollToMiddle || defaults.isGalleryAndCameraButtonsDiscovery)
        assertNull(defaults.scrollToLandscapeId)
        assertNull(defaults.replyToCommentParams)
        val manager = YoModel.locationManager
        // The geo setting and the last geo city are shared YoModel state, so both are restored in
        // finally.
        val geoEnabled = manager.isGeoLocationEnabled
        // Selecting "#home" with geolocation enabled is expected to mark the params as a home geo
        // location.
        manager.selectLocation("#home", false)
        manager.isGeoLocationEnabled = true
        try {
            val geoCity = manager.geoLocationInfo.locationId
            // With no stored city the location does not count as new. It counts as new only when a
            // stored city differs from the current geo city.
            UiOptions.Hud.landscapeOrganizer.lastGeoLocationCityId = null
            var params = LandscapeOrganizerController.createParams(ArgumentMap(emptyMap()))
            assertTrue(params.isHomeGeoLocation)
            assertFalse(params.isNewGeoLocation)
            UiOptions.Hud.landscapeOrganizer.lastGeoLocationCityId = geoCity
            assertFalse(LandscapeOrganizerController.createParams(ArgumentMap(emptyMap())).isNewGeoLocation)
            UiOptions.Hud.landscapeOrganizer.lastGeoLocationCityId = "other-city"
            assertTrue(LandscapeOrganizerController.createParams(ArgumentMap(emptyMap())).isNewGeoLocation)
            // Selection mode turns off both geo flags, even with the stored city still set to
            // "other-city".
            params = LandscapeOrganizerController.createParams(ArgumentMap(mapOf("extra_landscape_selection_mode" to true)))
            assertFalse(params.isHomeGeoLocation || params.isNewGeoLocation)
        } finally {
            manager.isGeoLocationEnabled = geoEnabled
            UiOptions.Hud.landscapeOrganizer.lastGeoLocationCityId = null
        }
    }

    @Test
    fun backPressOrderCategoriesAndReopenAfterRemoval() {
        val f = Screens.startMain()
        val results = ArrayList<LandscapeOrganizerResult>()
        f.win.openLandscapeOrganizer { results.add(it) }
        Screens.idle()
        // A second open while visible keeps the fragment and only updates the params
        val first = organizer(f)
        // A second open while the organizer is visible keeps the same fragment and only replaces
        // params, here the scroll target.
        f.win.openLandscapeOrganizer(android.os.Bundle().apply { putString("extra_scroll_to_landscape", NativeLandscapeIds.PREFIX + "station") })
        assertTrue(first === organizer(f))
        assertEquals(NativeLandscapeIds.PREFIX + "station", model(f).params.scrollToLandscapeId)
        // The "more" button adds the categories list as a child of the organizer.
        organizer(f)!!.requireView().findViewById<Button>(R.id.organizer_more).performClick()
        Screens.idle()
        assertTrue(organizer(f)!!.childFragmentManager.findFragmentById(R.id.landscape_categories_fragment) != null)
        // Back closes the categories first, the organizer stays
        assertTrue(f.onBackPressed())
        Screens.idle()
        assertNull(organizer(f)!!.childFragmentManager.findFragmentById(R.id.landscape_categories_fragment))
        assertTrue(organizer(f)!!.isVisible)
        assertTrue(results.isEmpty())
        // Then the organizer closes without a choice, handed to the caller
        assertTrue(f.onBackPressed())
        Screens.idle()
        assertFalse(organizer(f)!!.isVisible)
        // Closing without a choice still calls the callback once, with a null selected id.
        assertNull(results.single().selectedLandscapeId)

        // A category list: a long tap removes a landscape (modified), a tap picks one
        f.win.openLandscapeOrganizer { results.add(it) }
        Screens.idle()
        val old = organizer(f)
        old!!.requireView().findViewById<Button>(R.id.organizer_more).performClick()
        Screens.idle()
        val list = old.childFragmentManager.findFragmentById(R.id.landscape_categories_fragment)!!.requireView() as ListView
        // Long-tapping position 0 removes that landscape, with a null view and an id of 0. This is
        // what marks the later result as modified.
        list.onItemLongClickListener.onItemLongClick(list, null, 0, 0)
        click(list, (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == "Mountain" })
        // A tap in the categories list reaches the organizer's callback, and the removal before it
        // makes the result modified.
        assertEquals(NativeLandscapeIds.PREFIX + "mountain", results.last().selectedLandscapeId)
        assertTrue(results.last().isLandscapeModified)
        assertEquals(NativeLandscapeIds.PREFIX + "mountain", landscapeId())
        // The modified result removed the organizer; the next open makes a new one
        assertNull(organizer(f))
        f.win.openLandscapeOrganizer()
        Screens.idle()
        assertNotSame(old, organizer(f))
        assertTrue(organizer(f)!!.isVisible)
    }

    @Test
    fun resultWhilePausedIsReplayedOnReadyAndRecreationRestores() {
        val c = Screens.start()
        val f = Screens.fragment(c)
        val results = ArrayList<LandscapeOrganizerResult>()
        f.win.openLandscapeOrganizer { results.add(it) }
        Screens.idle()
        // A pick made while paused is not delivered. It waits in pendingResult.
        c.pause()
        model(f).pick(NativeLandscapeIds.PREFIX + "station")
        assertTrue(results.isEmpty())
        assertEquals(NativeLandscapeIds.PREFIX + "station", f.landscapeOrganizerController.pendingResult!!.selectedLandscapeId)
        c.resume()
        Screens.idle()
        // Called twice, yet results ends up with a single entry, so the pending result is replayed
        // only once.
        f.landscapeOrganizerController.onAppReady()
        f.landscapeOrganizerController.onAppReady()
        assertEquals(NativeLandscapeIds.PREFIX + "station", results.single().selectedLandscapeId)

        f.win.openLandscapeOrganizer()
        Screens.idle()
        // After recreation the new main fragment restores the organizer as visible, and a pick
        // there still applies.
        c.recreate()
        Screens.idle()
        val f2 = Screens.fragment(c)
        assertTrue(organizer(f2)!!.isVisible)
        pick(f2, "Airport")
        assertFalse(organizer(f2)!!.isVisible)
        assertEquals(NativeLandscapeIds.PREFIX + "airport", landscapeId())
        // Categories shown across a recreation: a pick there reaches the new organizer only
        f2.win.openLandscapeOrganizer()
        Screens.idle()
        organizer(f2)!!.requireView().findViewById<Button>(R.id.organizer_more).performClick()
        Screens.idle()
        // Recreating while the categories list is showing restores it inside the new organizer,
        // and a pick from it changes the landscape.
        c.recreate()
        Screens.idle()
        val f3 = Screens.fragment(c)
        val categories = organizer(f3)!!.childFragmentManager.findFragmentById(R.id.landscape_categories_fragment)!!.requireView() as ListView
        click(categories, (0 until categories.adapter.count).first { categories.adapter.getItem(it).toString() == "Station" })
        assertEquals(NativeLandscapeIds.PREFIX + "station", landscapeId())
    }

    @Test
    fun landscapeCardOpensTheOrganizerAtTheLandscapeWithTheComment() {
        val f = Screens.startMain()
        // Worked example: the part before "#" (…/l/777) becomes scrollToLandscapeId, "777" becomes
        // the item name, and "abc" after "#commento-" fills the reply line.
        f.landscapeCardController.openComments("http://landscape.main-host.example/l/777#commento-abc")
        Screens.idle()
        val view = organizer(f)!!.requireView()
        assertEquals("Reply to: abc", view.findViewById<TextView>(R.id.organizer_comment).text.toString())
        val params = model(f).params
        assertEquals("http://landscape.main-host.example/l/777", params.scrollToLandscapeId)
        assertTrue(params.scrollToMiddle)
        val item = params.replyToCommentParams!!.landscapeItem
        assertEquals("777", item.name)
        assertEquals(LandscapeServer.resolvePhotoThumbnailUrl("777"), item.thumbnailUrl)
        // The commented landscape is listed as the first row.
        assertEquals("777", view.findViewById<ListView>(R.id.organizer_list).adapter.getItem(0).toString())
        // No comment in the URL: no reply line
        f.landscapeCardController.openComments("http://landscape.main-host.example/l/777#commento")
        assertEquals(View.GONE, view.findViewById<TextView>(R.id.organizer_comment).visibility)

        f.landscapeCardController.openLandscapeCard(NativeLandscapeIds.PREFIX + "seaside")
        // A native landscape id gets its thumbnail from NativeThumbnails, while a content URI gets
        // none.
        assertEquals(thumbnail.NativeThumbnails.resolve(NativeLandscapeIds.PREFIX + "seaside"), model(f).params.replyToCommentParams!!.landscapeItem.thumbnailUrl)
        f.landscapeCardController.openLandscapeCard("content://x/y")
        assertNull(model(f).params.replyToCommentParams!!.landscapeItem.thumbnailUrl)
        // A trial landscape picked from the card offers its trial
        pick(f, "Seaside")
        // Picking the Seaside landscape from the card's organizer is expected to start the trial
        // guide.
        assertTrue(f.win.guideController.currentGuide is LandscapeTrialGuide)
    }

    @Test
    fun skyEraserResultInvalidatesTheOpenOrganizerAndThePhotoIsListed() {
        // The shared JPEG intent is expected to start an activity for a result, which
        // receiveResult answers below.
        val c = Screens.start(Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/photo.jpg")))
        val f = Screens.fragment(c)
        val results = ArrayList<LandscapeOrganizerResult>()
        f.win.openLandscapeOrganizer { results.add(it) }
        Screens.idle()
        val activity = shadowOf(c.get())
        val photo = "file:/landscapes/photo1"
        // An OK result carrying the photo URI and "param_landscape_updated" arrives while the
        // organizer is open.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.parse(photo)).putExtra("param_landscape_updated", true))
        Screens.idle()
        // Refreshed while open: the next result drops the organizer
        assertTrue(f.onBackPressed())
        Screens.idle()
        assertTrue(results.single().isInvalidated)
        assertNull(organizer(f))
        // A new one lists the photo after the shipped landscapes, marked as shown
        f.win.openLandscapeOrganizer()
        Screens.idle()
        // The photo is expected in the last row, after the shipped landscapes, and that row is
        // checked as the one shown.
        val last = list(f).count - 1
        assertEquals(photo, (list(f).adapter.getItem(last) as LandscapeItem).id)
        assertEquals(last, list(f).checkedItemPosition)
    }
}
