/*
 * Checks how launch intents that carry a notification action id are turned into dialogs, a started
 * URL activity and analytics events. notification builds an ACTION_MAIN intent with the action id
 * and any extra string pairs. The intents are delivered at start or through
 * ActivityController.newIntent, which needs Screens.idle before the result can be seen.
 * dialogTitle reads the first text of the latest dialog that is still showing, found by a
 * depth-first walk over its decor view.
 */
package app.landscape

import analytics.Analytics
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.NativeLandscapeIds

/**
 * Notification intents go through NotificationHandler, at start and through onNewIntent.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    @After
    fun tearDown() {
        // orderOfPrecedence sets this shared billing flag to true. Resetting it keeps the sale
        // dialog reachable in other tests.
        YoModel.billingModel.hasUserTriedIntroductorySubscription = false
    }

    /**
     * A null actionId still adds the extra, with a null value.
     */
    private fun notification(actionId: String?, vararg extras: Pair<String, String>): Intent {
        val intent = Intent(Intent.ACTION_MAIN).putExtra(NotificationExtras.EXTRA_ACTION_ID, actionId)
        extras.forEach { intent.putExtra(it.first, it.second) }
        return intent
    }

    /**
     * Collects texts depth-first in child order, so the first entry is the top-most TextView in
     * the tree, which the tests treat as the title.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun dialogTitle(): String? {
        val dialog: Dialog? = ShadowDialog.getLatestDialog()
        // Returns null when there is no dialog or when the latest one was dismissed, so the "!=
        // \"Sale\"" checks also pass when no dialog is showing.
        return if (dialog != null && dialog.isShowing) texts(dialog.window!!.decorView).firstOrNull() else null
    }

    @Test
    fun notificationActionsOpenTheirDialogs() {
        val c = Screens.start(notification("easterEggHunt"))
        assertEquals("Easter egg hunt", dialogTitle())
        // single fails unless exactly one "notifications" event exists after the first start, and
        // that event must carry the action id as "id".
        assertEquals(mapOf("id" to "easterEggHunt"), Analytics.events.single { it.first == "notifications" }.second)
        c.newIntent(notification("photoLandscape"))
        Screens.idle()
        assertEquals("Make a landscape from your photo", dialogTitle())
        c.newIntent(notification("sale"))
        Screens.idle()
        assertEquals("Sale", dialogTitle())
        c.newIntent(notification("url", "url" to "https://news.example/a"))
        Screens.idle()
        // The "url" action is expected to start an activity whose data is the "url" extra.
        assertEquals("https://news.example/a", shadowOf(c.get()).nextStartedActivity.dataString)
        // One "notifications" event for each of the four intents delivered.
        assertEquals(4, Analytics.events.count { it.first == "notifications" })
    }

    @Test
    fun orderOfPrecedence() {
        // update wins over landscape and action id
        Screens.start(notification("sale", "versionCode" to "999999", "landscape" to NativeLandscapeIds.PREFIX + "valley"))
        assertEquals("Update available", dialogTitle())
        // then the landscape: the location-landscape guide selects it
        val f = Screens.startMain(notification("sale", "landscape" to NativeLandscapeIds.PREFIX + "valley"))
        // Without the versionCode the landscape extra is handled: the main location now resolves
        // to the valley landscape.
        assertEquals(NativeLandscapeIds.PREFIX + "valley", YoModel.landscapeManager.resolveLandscapeIdForLocationId(f.win.model.location.mainId!!))
        // The sale dialog is not expected here, because the landscape took precedence.
        assertTrue(dialogTitle() != "Sale")
        // a sale only for those who have not tried the introductory subscription
        YoModel.billingModel.hasUserTriedIntroductorySubscription = true
        // With the introductory subscription marked as tried, a bare sale intent is expected to
        // open no sale dialog.
        Screens.start(notification("sale"))
        assertTrue(dialogTitle() != "Sale")
        assertEquals(1, Analytics.events.count { it.first == "notifications" })
    }
}
