/*
 * Robolectric tests of the notification-permission guide, run with notifications turned off
 * through the shadow NotificationManager. startAndPressNext starts the main activity, checks the
 * guide dialog and presses its button, which issues the permission request. answer then reads that
 * recorded request and feeds a result back to the activity, so it must always follow
 * startAndPressNext. GeneralOptions.notificationPermissionRequested carries over between starts in
 * one test: once it is set, no guide is expected until the test clears it.
 */
package app.landscape

import android.app.Dialog
import android.app.NotificationManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.guide.NotificationPermissionGuide
import host.App
import notifications.NotificationOptions
import ongoing.OngoingNotification
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import yo.activity.MainActivity
import yo.app.R
import yo.lib.mp.model.options.GeneralOptions

@RunWith(RobolectricTestRunner::class)
class NotificationPermissionGuideTest {
    /**
     * Fetched again on every access, so shadowOf always wraps the service of the current App and
     * can switch its enabled state.
     */
    private val manager get() = App.get().getSystemService(NotificationManager::class.java)

    /** Starts with notifications off, checks the guide's dialog and presses its button. */
    private fun startAndPressNext(): ActivityController<MainActivity> {
        // Notifications are switched off before the start, and the guide is expected to appear for
        // that start.
        shadowOf(manager).setNotificationsEnabled(false)
        val c = Screens.start()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(Screens.fragment(c).win.guideController.currentGuide is NotificationPermissionGuide)
        assertTrue(dialog.findViewById<TextView>(R.id.guide_message).text.endsWith(" to show notifications"))
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.guide_image).visibility)
        // The click is expected to close the dialog, set the requested flag and make the
        // permission UI controller count request code 1 as its own, as asserted next.
        dialog.findViewById<View>(R.id.guide_button).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(GeneralOptions.notificationPermissionRequested)
        assertTrue(Screens.fragment(c).permissionUiController.isOwnRequest(1))
        return c
    }

    /**
     * Each value in results is a grant result. An empty vararg stands for an interrupted request.
     */
    private fun answer(c: ActivityController<MainActivity>, vararg results: Int) {
        // Reads the request the guide button issued, with the shadow's recorded code and
        // permissions.
        val request = shadowOf(c.get()).lastRequestedPermission
        assertEquals(listOf("android.permission.POST_NOTIFICATIONS"), request.requestedPermissions.toList())
        // An interrupted request answers with no permissions and no results.
        val permissions = if (results.isEmpty()) arrayOf() else request.requestedPermissions
        // Sends the recorded request code back so the answer takes the same path as a real system
        // callback.
        c.get().onRequestPermissionsResult(request.requestCode, permissions, results)
        // Runs posted work before the check that every answer, whether granted, denied or empty,
        // finishes the guide.
        Screens.idle()
        assertNull(Screens.fragment(c).win.guideController.currentGuide)
    }

    @Test
    fun denialOpensTheNotificationSettingsDialog() {
        val c = startAndPressNext()
        val guideDialog = ShadowDialog.getLatestDialog()
        // -1 is PackageManager.PERMISSION_DENIED.
        answer(c, -1)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Notifications are off", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        // Compares by identity: the settings prompt must be a new AlertDialog, not the guide
        // dialog still showing.
        assertTrue(guideDialog !== dialog)
    }

    @Test
    fun grantUpdatesTheOngoingNotificationAndAnEmptyAnswerOnlyFinishes() {
        val c = startAndPressNext()
        val guideDialog: Dialog = ShadowDialog.getLatestDialog()
        // Both the shadow manager and the app's notification preference are switched on before the
        // grant, and then the ongoing notification is expected to show.
        shadowOf(manager).setNotificationsEnabled(true)
        App.get().getSharedPreferences(NotificationOptions.PREFS, 0).edit().putBoolean(NotificationOptions.KEY_ENABLED, true).commit()
        // 0 is PackageManager.PERMISSION_GRANTED.
        answer(c, 0)
        assertTrue(OngoingNotification.isShown)
        // The latest dialog is still the guide dialog, so the grant opened no new dialog.
        assertSame(guideDialog, ShadowDialog.getLatestDialog())
        // Asked before: the next start shows no guide; an empty answer finishes without dialogs.
        shadowOf(manager).setNotificationsEnabled(false)
        val again = Screens.start()
        assertNull(Screens.fragment(again).win.guideController.currentGuide)
        // Clearing the flag lets the next start show the guide and ask again.
        GeneralOptions.notificationPermissionRequested = false
        val c3 = startAndPressNext()
        val lastDialog = ShadowDialog.getLatestDialog()
        // Spreads an empty IntArray, so answer passes empty permission and result arrays.
        answer(c3, *IntArray(0))
        assertSame(lastDialog, ShadowDialog.getLatestDialog())
    }
}
