/*
 * Checks that app indexing follows the selected location. After start, the home weather page is a
 * started user action. Selecting a location adds its page to the index, starts an action for it
 * and ends the home one. It then checks what happens on a repeated change for the same id, on an
 * id without info, and on stop, using the recorded started and ended actions.
 */
package app.landscape

import com.google.firebase.appindexing.FirebaseAppIndex
import com.google.firebase.appindexing.FirebaseUserActions
import host.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import rs.lib.mp.event.MpEvent
import yo.lib.mp.model.YoModel

@RunWith(RobolectricTestRunner::class)
class AppIndexerTest {
    @Test
    fun indexFollowsTheSelectedLocation() {
        val controller = Screens.start()
        val context = controller.get()
        // The stand-ins are app-wide singletons: earlier screens in this JVM may hold actions too
        val actions = FirebaseUserActions.getInstance(context)
        val home = "http://" + YoModel.getRootDomain() + "/weather.php"
        assertTrue(actions.startedActions.any { it.url == home && it.name == "Weather" })

        val locations = App.get().model.locationManager
        val before = actions.startedActions
        // Counted now so that later checks look only at actions this selection ended.
        val endedBefore = actions.endedActions.size
        locations.selectLocation("gn:524901", false)
        locations.apply()
        val moscow = "$home?location_id=gn:524901"
        val index = FirebaseAppIndex.getInstance(context).indexables
        assertTrue(index.toString(), index.any { it.url == moscow && it.name == "Weather Moscow, Russia" })
        val open = actions.startedActions
        // List difference: only the actions started by this selection.
        val added = open - before
        assertTrue(added.toString(), added.isNotEmpty() && added.all { it.url == moscow && it.name == "Weather Moscow, Russia" })
        assertTrue(actions.endedActions.drop(endedBefore).any { it.url == home })

        // The same id starts nothing new
        locations.onChange.dispatch(MpEvent("change"))
        // An unchanged list means no duplicate action was started for the same id.
        assertEquals(open, actions.startedActions)

        // A location without info is skipped with an error logged
        locations.selectLocation("gn:1", false)
        locations.apply()
        // Neither the Moscow actions added above nor any action for gn:1 may remain started.
        assertTrue(actions.startedActions.none { it in added || it.url.endsWith("=gn:1") })
        assertTrue(ShadowLog.getLogsForTag("app").any { it.msg == "info missing for locationId=gn:1, skipped" })

        // Stop ends the open action
        locations.selectLocation("gn:524901", false)
        locations.apply()
        val count = actions.startedActions.size
        controller.pause().stop()
        // Stopping removes exactly one entry from startedActions: the action started for the
        // reselected location.
        assertEquals(count - 1, actions.startedActions.size)
    }
}
