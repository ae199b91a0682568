/*
 * Opens the location search inside the main fragment and drives it through its controller and its
 * views. Picking a city selects it and loads its weather, back restores the previous pick, and the
 * pick survives a model re-init. It also covers the activities the search starts for a result
 * (properties, location settings, speech), each counted as a child window until its result
 * arrives, plus a denied permission, a reset and a restore after recreate. search() returns null
 * once the fragment is gone, which the tests use to check that the search closed.
 */
package app.landscape

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import host.App
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.location.ui.mp.properties.LocationPropertiesActivity
import yo.location.ui.mp.search.LocationSearchFragment

@RunWith(RobolectricTestRunner::class)
class LocationSearchTest {
    /**
     * The cast to a nullable type gives null when no fragment is attached at that id.
     */
    private fun search(f: MainFragment) = f.childFragmentManager.findFragmentById(R.id.location_search_fragment) as LocationSearchFragment?

    private fun open(f: MainFragment): LocationSearchFragment {
        f.openLocationSearch()
        Screens.idle()
        // open() requires the search fragment to exist once the screen is idle; the !! throws
        // otherwise.
        return search(f)!!
    }

    @Test
    fun pickedCityIsSelectedPushedAndItsWeatherShown() {
        val c = Screens.start()
        val f = Screens.fragment(c)
        var s = open(f)
        // Only the first open is the initial home search; after a city is picked, the next open is
        // not.
        assertTrue(s.controller.isInitialHomeSearch())
        // The open search counts as one child window.
        assertEquals(1, f.win.childWindowCount)
        s.requireView().findViewById<EditText>(R.id.search_query).setText("Ber")
        val list = s.requireView().findViewById<ListView>(R.id.search_results)
        // Clicking the first result for "Ber" closes the search, releases its child window and
        // sets the main location with a current temperature of 10.
        list.performItemClick(null, 0, 0)
        Screens.idle()
        assertNull(search(f))
        assertEquals(0, f.win.childWindowCount)
        assertEquals("gn:2950159", f.win.model.location.mainResolvedId)
        assertEquals(10f, f.win.model.location.weather.current.temperature.value)
        s = open(f)
        assertFalse(s.controller.isInitialHomeSearch())
        // setQuery and selectCity drive the controller directly, without the views.
        s.controller.setQuery("Par")
        s.controller.selectCity(s.controller.cities[0])
        Screens.idle()
        assertEquals("Paris", f.win.model.location.mainInfo!!.name)
        assertEquals("clear", f.win.model.location.weather.current.sky.id)
        // Back after the second pick returns to Berlin, so the earlier pick is kept.
        c.get().onBackPressed()
        Screens.idle()
        assertEquals("Berlin", f.win.model.location.mainInfo!!.name)
        // A new process reads the picked city back from the preferences.
        YoModel.init(App.get())
        assertEquals("Berlin, Germany", Screens.startMain().win.model.location.mainInfo!!.formatTitle())
    }

    @Test
    fun searchWindowsPropertiesSettingsAndSpeech() {
        val c = Screens.start()
        val f = Screens.fragment(c)
        val a = shadowOf(c.get())
        val s = open(f)
        s.controller.setQuery("Ber")
        // Opening properties starts LocationPropertiesActivity for a result with the city's id, so
        // the count is 2 (the search plus the activity) until the result arrives.
        s.controller.openProperties(s.controller.cities[0])
        val properties = a.nextStartedActivityForResult
        assertEquals(LocationPropertiesActivity::class.java.name, properties.intent.component!!.className)
        assertEquals("gn:2950159", properties.intent.getStringExtra(LocationSearchFragment.EXTRA_LOCATION_ID))
        assertEquals(2, f.win.childWindowCount)
        a.receiveResult(properties.intent, Activity.RESULT_OK, Intent().putExtra(LocationSearchFragment.EXTRA_LOCATION_ID, "gn:2950159"))
        assertEquals(1, f.win.childWindowCount)
        s.controller.openLocationSettings()
        val settings = a.nextStartedActivityForResult
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.action)
        // The query changes while settings is open; after the settings result the list holds only
        // London and the count drops back to 1.
        s.controller.setQuery("Lon")
        assertEquals(2, f.win.childWindowCount)
        a.receiveResult(settings.intent, Activity.RESULT_OK, null)
        assertEquals(1, f.win.childWindowCount)
        assertEquals("London", s.controller.cities.single().name)
        s.controller.openVoiceSearch()
        val speech = a.nextStartedActivityForResult
        assertEquals(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.action)
        // With two speech results, only the first, Tokyo, becomes the query, the single city and
        // the text in the field.
        a.receiveResult(speech.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("android.speech.extra.RESULTS", arrayListOf("Tokyo", "Toledo")))
        assertEquals("Tokyo", s.controller.query)
        assertEquals("Tokyo", s.controller.cities.single().name)
        assertEquals("Tokyo", s.requireView().findViewById<EditText>(R.id.search_query).text.toString())
    }

    @Test
    fun permissionToastSecondOpenResetAndBack() {
        val c = Screens.start()
        val f = Screens.fragment(c)
        val a = shadowOf(c.get())
        val s = open(f)
        // A second open returns the same fragment instance rather than adding one.
        assertSame(s, open(f))
        s.controller.selectMyLocation()
        val request = a.lastRequestedPermission
        assertEquals(listOf(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION), request.requestedPermissions.toList())
        // Both permissions come back as -1 (PackageManager.PERMISSION_DENIED), which shows the
        // denied toast.
        c.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1, -1))
        assertEquals("Location permission denied", ShadowToast.getTextOfLatestToast())
        // A reset replaces the fragment with a fresh one in the initial home search state.
        s.onReset.dispatch()
        Screens.idle()
        val fresh = search(f)!!
        assertNotSame(s, fresh)
        assertTrue(fresh.controller.isInitialHomeSearch())
        c.get().onBackPressed()
        Screens.idle()
        assertNull(search(f))
    }

    @Test
    fun restoredSearchIsShownAgainOnceReady() {
        val c = Screens.start()
        open(Screens.fragment(c))
        // After recreate and readiness, the restored search is visible again and counted as a
        // child window; back then closes it and the count returns to 0.
        c.recreate()
        Screens.idle()
        val f = Screens.fragment(c)
        assertTrue(f.isAppReady())
        assertTrue(search(f)!!.isVisible)
        assertEquals(1, f.win.childWindowCount)
        c.get().onBackPressed()
        Screens.idle()
        assertNull(search(f))
        assertEquals(0, f.win.childWindowCount)
    }
}
