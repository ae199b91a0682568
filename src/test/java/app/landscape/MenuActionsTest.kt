/*
 * Exercises actions reached from the main screen's menus: results from the options activity, debug
 * menu items, the server domain dialog, help, the live wallpaper chooser, rating and the
 * subscription screen. Most tests check the dialog or activity that follows and the window's
 * childWindowCount, which rises while another screen is open and falls when it returns. tearDown
 * resets the debug flag, remote config, billing, stored domain, server name and update offer that
 * the tests change, since they are global.
 */
package app.landscape

import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.RatingBar
import com.google.android.play.core.appupdate.AppUpdateManager
import host.App
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import purchase.PurchaseActivity
import runtime.DebugFlags
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.options.GeneralSettings

@RunWith(RobolectricTestRunner::class)
class MenuActionsTest {
    @After
    fun tearDown() {
        DebugFlags.isDebug = false
        YoModel.remoteConfig.values["five_star_trick"] = false
        YoModel.billingModel.isUnlimitedSubscribed = false
        GeneralSettings.userRootDomain = null
        DebugOptions.yoServerName = null
        AppUpdateManager.offerVersionForTest(0)
        YoModel.appUpdateAvailable = false
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Depth-first search of the view tree that returns the first view of the given type, or null
     * when none matches.
     */
    private fun <T : View> find(v: View, type: Class<T>): T? =
        if (type.isInstance(v)) type.cast(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), type) } }

    @Test
    fun settingsResultIsParkedUntilPostResume() {
        AppUpdateManager.offerVersionForTest(1)
        val c = Screens.start()
        val f = Screens.fragment(c)
        val shadow = shadowOf(c.get())
        // Opens the options activity and hands its started intent back with the given result code.
        fun settingsResult(code: Int) {
            f.openOptionsActivity()
            shadow.receiveResult(shadow.nextStartedActivity, code, null)
            Screens.idle()
        }
        // Paused: the codes wait, only the latest is replayed, once
        c.pause()
        // Here 11 wins over 7: after resume its weather question dialog shows and no activity
        // starts, and a second pause and resume shows nothing again.
        settingsResult(7)
        settingsResult(11)
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true)
        c.resume()
        Screens.idle()
        assertEquals("What is the weather now?", shadowOf(dialog()).title)
        assertNull(shadow.nextStartedActivity)
        dialog().dismiss()
        c.pause().resume()
        Screens.idle()
        assertFalse(dialog().isShowing)
        // Post-resumed: at once
        settingsResult(8)
        // Once resumed, each code acts at once: 8 shows the privacy dialog, 5 puts a London
        // message in the overlay panel, 9 starts an activity for a result with request code 18,
        // and 1 opens PurchaseActivity.
        assertEquals("Privacy and ads", shadowOf(dialog()).title)
        settingsResult(5)
        assertTrue(f.win.stageController.screen.overlayPanel.content!!.startsWith("London"))
        settingsResult(9)
        assertEquals(18, shadow.nextStartedActivityForResult.requestCode)
        settingsResult(1)
        assertEquals(PurchaseActivity::class.java.name, shadow.nextStartedActivity.component?.className)
    }

    @Test
    fun debugMenuItemsAct() {
        // With the debug flag on, the debug entry is the last row of the overflow menu, which
        // item() clicks.
        DebugFlags.isDebug = true
        val f = Screens.startMain()
        fun item(id: String) {
            f.overflowMenuController.open()
            val menuList = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<ListView>(R.id.overflow_menu_list)!!
            menuList.performItemClick(null, menuList.adapter.count - 1, 0)
            val list = dialog().findViewById<ListView>(R.id.list)!!
            val pos = (0 until list.adapter.count).first { (list.adapter.getItem(it) as yo.ui.SimpleMenuItem).id == id }
            // getChildAt is null for rows that are not laid out; a row view is then built from the
            // adapter.
            list.performItemClick(list.getChildAt(pos) ?: list.adapter.getView(pos, null, list), pos, 0)
            Screens.idle()
        }
        item("yoServer")
        val input = find(dialog().window!!.decorView, EditText::class.java)!!
        // With no stored server name, the input shows "android1".
        assertEquals("android1", input.text.toString())
        input.setText("test5")
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Screens.idle()
        assertEquals("test5", DebugOptions.yoServerName)
        item("cleanLandscapeCache")
        assertEquals("Cache cleaned", ShadowToast.getTextOfLatestToast())
        item("rainNotification")
        val manager = f.requireContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The rain notification is posted with id 1 and is read back by that id.
        assertEquals("Rain is coming", shadowOf(manager).getNotification(1).extras.getCharSequence("android.title")?.toString())
        YoModel.billingModel.isUnlimitedSubscribed = true
        item("discardUnlimited")
        assertFalse(YoModel.billingModel.isUnlimitedSubscribed)
        item("timeSwipeTutorial")
        Screens.idle()
        assertFalse(dialog().isShowing)
        // The time swipe tutorial closes the debug dialog and leaves a message on the stage
        // screen.
        assertTrue(f.win.stageController.screen.messages.isNotEmpty())
    }

    @Test
    fun serverDomainDialogStoresTheChoice() {
        val a = Screens.start().get()
        ServerDomainDialog.show(a)
        // A release build lists Auto plus the main host, checks Auto when no domain is stored, and
        // stores the main host when row 1 is clicked.
        assertEquals(listOf("Auto", "main-host.example"), shadowOf(dialog()).items.map { it.toString() })
        assertEquals(0, dialog().listView.checkedItemPosition)
        dialog().listView.performItemClick(null, 1, 1)
        assertEquals("main-host.example", GeneralSettings.userRootDomain)
        // Debug builds add the regional host; the stored domain is preselected, an unknown one gives Auto
        DebugFlags.isDebug = true
        ServerDomainDialog.show(a)
        // The list grows to 3 rows, with the stored main host preselected at row 1.
        assertEquals(3, shadowOf(dialog()).items.size)
        assertEquals(1, dialog().listView.checkedItemPosition)
        dialog().listView.performItemClick(null, 2, 2)
        assertEquals("regional-host.example", YoModel.getRootDomain())
        GeneralSettings.userRootDomain = "old-host.example"
        ServerDomainDialog.show(a)
        // A stored domain missing from the list checks Auto, and picking Auto clears the stored
        // domain so the root falls back to the main host.
        assertEquals(0, dialog().listView.checkedItemPosition)
        dialog().listView.performItemClick(null, 0, 0)
        assertNull(GeneralSettings.userRootDomain)
        assertEquals("main-host.example", YoModel.getRootDomain())
    }

    /**
     * Help counts as a child window until it is dismissed; when pauseForChildWindow has already
     * added one, closing help removes only its own, leaving 1.
     */
    @Test
    fun closingHelpResumesTheWindowOnce() {
        val f = Screens.startMain()
        f.openHelp()
        assertEquals(1, f.win.childWindowCount)
        ShadowDialog.getLatestDialog().dismiss()
        Screens.idle()
        assertEquals(0, f.win.childWindowCount)
        f.win.pauseForChildWindow()
        f.openHelp()
        ShadowDialog.getLatestDialog().dismiss()
        Screens.idle()
        assertEquals(1, f.win.childWindowCount)
    }

    @Test
    fun wallpaperFallsBackInOrder() {
        val c = Screens.start()
        val f = Screens.fragment(c)
        // checkActivities(true) makes starts fail for intents nothing resolves, so removing the
        // chooser's resolve info forces the error dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val chooser = Intent("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER")
        val info = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "chooser"; name = "Chooser" } }
        shadowOf(f.requireContext().packageManager).addResolveInfoForIntent(chooser, info)
        f.openWallpaperSelection()
        val started = shadowOf(c.get()).nextStartedActivity
        assertEquals(chooser.action, started.action)
        assertEquals(1, f.win.childWindowCount)
        shadowOf(c.get()).receiveResult(started, Activity.RESULT_OK, null)
        assertEquals(0, f.win.childWindowCount)
        shadowOf(f.requireContext().packageManager).removeResolveInfosForIntent(chooser, "chooser")
        f.openWallpaperSelection()
        assertEquals("Live wallpaper error", shadowOf(dialog()).message)
    }

    @Test
    fun rateUsesInAppReviewOrTheStorePage() {
        val c = Screens.start()
        val f = Screens.fragment(c)
        val shadow = shadowOf(c.get())
        f.rateApp()
        // With the default manufacturer, rateApp opens the store page; with "Google" it requests
        // an in-app review and starts no activity.
        assertEquals("market://details?id=yo.app.free", shadow.nextStartedActivity.dataString)
        ShadowBuild.setManufacturer("Google")
        f.rateApp()
        assertEquals(1, App.get().services.appReviewService.requestCount)
        assertNull(shadow.nextStartedActivity)
        // The five-star dialog opens the store page from the remote minimum (4) up
        YoModel.remoteConfig.values["five_star_trick"] = true
        // Each round shows the dialog anew and sets the RatingBar directly before pressing the
        // positive button.
        for ((stars, opens) in listOf(3 to false, 4 to true)) {
            f.fiveStarDialogController.show()
            find(dialog().window!!.decorView, RatingBar::class.java)!!.rating = stars.toFloat()
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            Screens.idle()
            assertEquals(opens, shadow.nextStartedActivity != null)
        }
    }

    @Test
    fun subscriptionOpensThePurchaseStandInAndResumes() {
        val c = Screens.start()
        val f = Screens.fragment(c)
        val shadow = shadowOf(c.get())
        // The unlimited subscription product is requested, and the purchase screen counts as one
        // child window until its result arrives.
        f.showSubscription(3)
        val request = shadow.nextStartedActivity
        assertEquals(PurchaseActivity.PRODUCT_UNLIMITED_SUBSCRIPTION, request.getStringExtra(PurchaseActivity.EXTRA_PRODUCT))
        assertEquals(1, f.win.childWindowCount)
        val purchase = Robolectric.buildActivity(PurchaseActivity::class.java, request).setup().get()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(purchase).resultCode)
        // The purchase activity, built from the same intent, ends with RESULT_CANCELED; handing
        // that back still closes the child window.
        shadow.receiveResult(request, shadowOf(purchase).resultCode, shadowOf(purchase).resultIntent)
        Screens.idle()
        assertEquals(0, f.win.childWindowCount)
    }
}
