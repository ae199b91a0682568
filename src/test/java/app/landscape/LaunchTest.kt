/*
 * Launches the main screen and checks its ready state: the splash view hidden, the first location,
 * the session and launch counters, analytics and app indexing. It also covers the dialogs that
 * replace the main screen after a launch error or a missing resource. tearDown clears
 * Host.missingResource because it is global.
 */
package app.landscape

import analytics.Analytics
import android.app.AlertDialog
import android.view.View
import com.google.firebase.appindexing.FirebaseAppIndex
import core.Host
import host.App
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import yo.app.R
import yo.lib.mp.model.options.GeneralSettings

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @After
    fun tearDown() {
        Host.missingResource = null
    }

    private fun launch(): MainFragment = Screens.startMain()

    @Test
    fun launchMakesTheMainScreenReady() {
        val fragment = launch()
        assertTrue(fragment.isAppReady())
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.splash_view).visibility)
        assertEquals("London", fragment.getLocationInfo().name)
        assertEquals(1L, GeneralSettings.getActivitySessionCount())
        // After one launch the session count is 1, while the launch_count user property is the
        // string "2".
        assertEquals("2", Analytics.userProperties["launch_count"])
        assertTrue(Analytics.events.any { it.first == "geo_location" })
        val urls = FirebaseAppIndex.getInstance(fragment.requireContext()).indexables.map { it.url }
        // The list of URLs is passed as the message, so a failure prints what was indexed.
        assertTrue(urls.toString(), urls.any { it.endsWith("/weather.php") })
    }

    @Test
    fun launchErrorShowsTheCannotBeLaunchedDialog() {
        // A launch error set before start keeps the app from becoming ready and shows the
        // cannot-be-launched dialog.
        App.get().launchError = IllegalStateException("broken")
        val fragment = launch()
        assertTrue(!fragment.isAppReady())
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Skyline cannot be launched", shadowOf(dialog).title)
    }

    @Test
    fun missingResourceShowsTheResourceDialog() {
        Host.missingResource = "landscape.yla"
        val fragment = launch()
        assertTrue(!fragment.isAppReady())
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's message names the missing resource.
        assertTrue(shadowOf(dialog).message.toString().contains("landscape.yla"))
    }
}
