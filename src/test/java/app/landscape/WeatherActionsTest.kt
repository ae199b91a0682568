/*
 * Robolectric tests of the weather actions on the main screen: opening the radar with a location's
 * coordinates, and reporting the current weather with the messages and counts that follow. They
 * also cover reloading a location's weather and handling results from the weather settings
 * screens. report() opens the report dialog, clicks one kind by index and returns the last message
 * on the stage's screen. resultText repeats that for up to 60 reports until a message containing
 * ". " appears, and throws if none does.
 */
package app.landscape

import analytics.ErrorReporter
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import radar.RadarParams
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.UserWeatherOptions
import yo.lib.mp.model.weather.UserWeather
import yo.lib.mp.model.weather.WeatherServer
import yo.radar.RadarActivity

@RunWith(RobolectricTestRunner::class)
class WeatherActionsTest {
    /**
     * last() on this list throws when no message has been shown.
     */
    private fun messages(f: MainFragment) = f.win.stageController.screen.messages

    /** Reports the weather kind at [index] in the dialog and returns the message shown. */
    private fun report(f: MainFragment, index: Int): String {
        f.openReportWeatherDialog()
        Screens.idle()
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(index)
        Screens.idle()
        return messages(f).last()
    }

    /** Reports until the result text comes up (a quarter of later reports show it). */
    private fun resultText(f: MainFragment, index: Int): String =
        generateSequence { report(f, index) }.take(60).first { it.contains(". ") }

    @Test
    fun radarOpensWithTheGeoLocationAndClosesBack() {
        val c = Screens.start()
        val f = Screens.fragment(c)
        // London, gn:2643743, is the location selected after start, and its coordinates are
        // checked below.
        f.win.radarController.open()
        val started = shadowOf(c.get()).nextStartedActivityForResult
        assertEquals(RadarActivity::class.java.name, started.intent.component!!.className)
        // The extra defaults to 0.0 when missing, which would fail this 1e-9 tolerance.
        assertEquals(51.50853, started.intent.getDoubleExtra(RadarParams.LATITUDE, 0.0), 1e-9)
        assertEquals(-0.12574, started.intent.getDoubleExtra(RadarParams.LONGITUDE, 0.0), 1e-9)
        assertEquals("gn:2643743", started.intent.getStringExtra(RadarParams.LOCATION_ID))
        assertTrue(GeneralOptions.radarLastUseTimestamp > 0)
        assertTrue(YoModel.prefs.getBoolean("general.featureSeen.radar", false))
        assertEquals(1, f.win.childWindowCount)
        // Even a cancelled result closes the child window.
        shadowOf(c.get()).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        assertEquals(0, f.win.childWindowCount)
    }

    @Test
    fun radarOfAFixedCityUsesItsPosition() {
        val c = Screens.start()
        val f = Screens.fragment(c)
        // Selecting Tokyo, gn:1850147, makes the radar use that city's coordinates instead of
        // London's.
        f.win.model.location.select("gn:1850147")
        Screens.idle()
        f.openRadarActivity()
        val intent = shadowOf(c.get()).nextStartedActivityForResult.intent
        assertEquals(35.6895, intent.getDoubleExtra(RadarParams.LATITUDE, 0.0), 1e-9)
        assertEquals(139.69171, intent.getDoubleExtra(RadarParams.LONGITUDE, 0.0), 1e-9)
        assertEquals("gn:1850147", intent.getStringExtra(RadarParams.LOCATION_ID))
    }

    @Test
    fun reportedWeatherIsThankedAndCounted() {
        val f = Screens.startMain()
        f.openReportWeatherDialog()
        // The second open must not add another dialog fragment, and the count below checks this.
        f.openReportWeatherDialog()
        Screens.idle()
        val fm = f.parentFragmentManager
        assertEquals(1, fm.fragments.count { it.tag == "send_weather_dialog" })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Partly cloudy", shadowOf(dialog).items[1])
        shadowOf(dialog).clickOnItem(1)
        Screens.idle()
        assertFalse(dialog.isShowing)
        assertEquals("partlyCloudy", UserWeather.weatherId)
        assertEquals(listOf("Thank you!"), messages(f))
        // The first report leaves the count at 0; only the report after it raises it to 1.
        assertEquals(0L, UserWeatherOptions.reportCount)
        report(f, 0)
        assertEquals(1L, UserWeatherOptions.reportCount)
    }

    @Test
    fun laterReportMessages() {
        val f = Screens.startMain()
        report(f, 0)
        // Twelve more reports of kind 1, gathered as a set, may only show these three messages.
        val later = (1..12).map { report(f, 1) }.toSet()
        assertTrue(later.toString(), later.all { it in setOf("Thank you!", "Send weather more often", "Partly cloudy. Confirmed!") })
        assertEquals("Partly cloudy. Confirmed!", resultText(f, 1))
        assertEquals("Clear. Fixed!", resultText(f, 0))
        // Screens.start cleared the reports, so this shows the reports above logged no error.
        assertTrue(ErrorReporter.reports.isEmpty())
        f.win.model.location.weather.current.have = false
        // With no current weather, the same partly cloudy report ends in "Fixed!" instead of
        // "Confirmed!" and logs the error checked next.
        assertEquals("Partly cloudy. Fixed!", resultText(f, 1))
        assertTrue(ErrorReporter.reports.any { it.message == "provierWeather is null" })
    }

    @Test
    fun updateWeatherLoadsTheSelectedLocationsWeather() {
        val f = Screens.startMain()
        f.win.model.location.select("gn:524901")
        val current = f.win.model.location.weather.current
        current.have = false
        WeatherServer.requests.clear()
        // The assertions follow without idling, so here the load is done once updateWeather
        // returns.
        f.win.engine.updateWeather()
        assertEquals(listOf("gn:524901"), WeatherServer.requests)
        assertTrue(current.have)
        assertEquals(-4f, current.temperature.value)
        assertEquals("snow", current.sky.id)
    }

    @Test
    fun weatherSettingsResultsReloadLocationsAndOpenTheReport() {
        val c = Screens.start()
        val f = Screens.fragment(c)
        val a = shadowOf(c.get())
        val london = LocationInfoCollection.get("gn:2643743")
        // commit() writes the preference at once, before the result below is handled.
        YoModel.prefs.edit().putString("location.gn:2643743.landscape", "seaside").commit()
        f.openWeatherSettings()
        assertEquals(1, f.win.childWindowCount)
        // Result code 1 equals Activity.RESULT_FIRST_USER. It reloads the locations, so London
        // takes the seaside landscape, and then it opens the weather report dialog.
        a.receiveResult(a.nextStartedActivityForResult.intent, 1, Intent())
        Screens.idle()
        assertEquals("seaside", london.landscapeId)
        assertEquals(0, f.win.childWindowCount)
        assertEquals(1, f.parentFragmentManager.fragments.count { it.tag == "send_weather_dialog" })
        ShadowDialog.getLatestDialog().dismiss()
        Screens.idle()
        WeatherServer.requests.clear()
        YoModel.prefs.edit().putString("location.gn:2643743.landscape", "village").commit()
        f.openWeatherSettings()
        a.receiveResult(a.nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertEquals(listOf("gn:2643743"), WeatherServer.requests)
        // RESULT_OK with null data reloads London's weather but not its landscape, so the village
        // preference is not applied yet.
        assertEquals("seaside", london.landscapeId)
        f.openCurrentWeatherSettings()
        // From the current-weather settings, RESULT_OK with an Intent applies the stored village
        // landscape.
        a.receiveResult(a.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        assertEquals("village", london.landscapeId)
        assertEquals(0, f.win.childWindowCount)
    }
}
