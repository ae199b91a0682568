/*
 * Robolectric tests of the overflow menu: its popup, the header buttons, the row adapter and what
 * each row starts. The popup and its list are read from the application shadow's latest
 * PopupWindow. click opens the menu and taps the row with a given key, and it relies on that key
 * being present. tearDown clears the debug flags and the remote-config values some tests set,
 * because both are global and would change which rows and marks later tests see.
 */
package app.landscape

import analytics.Analytics
import analytics.ErrorReporter
import android.app.AlertDialog
import android.content.res.Configuration
import android.view.View
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import menu.MenuItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import runtime.DebugFlags
import yo.app.R
import yo.lib.mp.model.YoModel

@RunWith(RobolectricTestRunner::class)
class OverflowMenuTest {
    @After
    fun tearDown() {
        DebugFlags.isDebug = false
        DebugFlags.isDevMode = false
        YoModel.remoteConfig.values["overflow_notification_url"] = null
        YoModel.remoteConfig.values["overflow_notification_not_ad"] = false
    }

    /**
     * Always the most recently shown popup. A second open while one is showing is expected to
     * leave this unchanged.
     */
    private fun popup() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    private fun list() = popup().contentView.findViewById<ListView>(R.id.overflow_menu_list)

    private fun click(f: MainFragment, key: String) {
        f.overflowMenuController.open()
        val list = list()
        // first throws if the key is missing, so eachRowReachesItsTarget turns on debug and dev
        // mode and sets the notification URL before starting.
        val pos = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).key == key }
        // The id passed to the click is the position itself.
        list.performItemClick(list.adapter.getView(pos, null, list), pos, pos.toLong())
        Screens.idle()
    }

    @Test
    fun menuButtonOpensThePopupOnce() {
        val c = Screens.start()
        val f = Screens.fragment(c)
        c.get().findViewById<View>(R.id.menu_button).performClick()
        val popup = popup()
        assertTrue(popup.isShowing)
        val keys = f.overflowMenuController.viewModel.items.map { it.key }
        // The row keys in menu order, with no debug flags and no notification URL set.
        assertEquals(listOf("buy_unlimited", "location_search", "weather", "landscape", "report_weather", "radar", "separator",
            "update_weather", "share", "wallpaper", "settings", "help", "rate"), keys)
        val widest = OverflowMenuController.measureMaxItemWidth(c.get(), list().adapter)
        // The list width is the widest measured row scaled by 1.05 and truncated, for example 200
        // becomes 210.
        assertEquals((widest * 1.05f).toInt(), list().layoutParams.width)
        f.overflowMenuController.open()
        // A second open while the popup is showing is reported as an error and does not replace
        // the popup.
        assertEquals("Popup menu is already open", ErrorReporter.reports.single().message)
        assertSame(popup, popup())
    }

    @Test
    fun popupButtonsActAndAnOrientationChangeClosesIt() {
        val c = Screens.start()
        val f = Screens.fragment(c)
        val a = c.get()
        f.overflowMenuController.open()
        popup().contentView.findViewById<View>(R.id.refresh).performClick()
        assertFalse(popup().isShowing)
        // Refresh closes the popup and logs an "action" event named "menu_update_weather".
        assertEquals("action" to mapOf("name" to "menu_update_weather"), Analytics.events.last())
        f.overflowMenuController.open()
        popup().contentView.findViewById<View>(R.id.alarm).performClick()
        assertEquals("yo.host.ui.alarm.AlarmListActivity", shadowOf(a).nextStartedActivity.component?.className)
        f.overflowMenuController.open()
        popup().contentView.findViewById<View>(R.id.surprise).performClick()
        // Surprise shows a dialog titled "Surprise" and closes the popup.
        assertEquals("Surprise", shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).title)
        assertFalse(popup().isShowing)
        // Only a change of orientation closes it (the first event always counts as one)
        val portrait = Configuration(a.resources.configuration).apply { orientation = Configuration.ORIENTATION_PORTRAIT }
        // The first configuration event counts as a change even though it does not switch
        // orientation, so it is sent before the popup opens.
        a.onConfigurationChanged(portrait)
        f.overflowMenuController.open()
        a.onConfigurationChanged(portrait)
        // A repeated portrait event is not a change, so the popup stays open. Only the switch to
        // landscape closes it.
        assertTrue(popup().isShowing)
        a.onConfigurationChanged(Configuration(portrait).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        assertFalse(popup().isShowing)
    }

    @Test
    fun menuAdapterRowRules() {
        val a = Screens.start().get()
        val chat = MenuItem(0, "chat", "Chat").apply { emoji = "E" }
        val items = listOf(MenuItem(3, "buy_unlimited", "Full", "buy_unlimited"), MenuItem(1, "separator", ""),
            MenuItem(0, "notification", "News", "notification"), chat, MenuItem(0, "weather", "Weather", "weather"),
            MenuItem(0, "test", "Test", "test"), MenuItem(4, "debug", "Debug", "debug"))
        val adapter = MenuAdapter(a, items)
        val parent = FrameLayout(a)
        fun row(i: Int) = adapter.getView(i, null, parent)
        fun adMark(i: Int) = row(i).findViewById<TextView>(R.id.ad_mark).text.toString()
        // The ad mark shows on the buy_unlimited and notification rows and stays empty for
        // weather.
        assertEquals("Ad", adMark(0))
        // A separator row has no title view.
        assertTrue(row(1).findViewById<View>(R.id.title) == null)
        assertEquals("Ad", adMark(2))
        assertEquals("", adMark(4))
        YoModel.remoteConfig.values["overflow_notification_not_ad"] = true
        // The remote-config value is read whenever a row is built, so the same adapter drops the
        // notification row's ad mark.
        assertEquals("", adMark(2))
        val chatRow = row(3)
        // A row with an emoji shows it in place of the icon, which is hidden.
        assertEquals(View.GONE, chatRow.findViewById<View>(R.id.icon).visibility)
        assertEquals("E", chatRow.findViewById<TextView>(R.id.emoji).text.toString())
        // Type-0 icons get a tinted copy; the test key and other types keep the shared resource drawable
        fun isTinted(i: Int, res: Int) = row(i).findViewById<android.widget.ImageView>(R.id.icon).drawable.constantState !==
            a.resources.getDrawable(res, a.theme).constantState
        assertTrue(isTinted(4, R.drawable.menu_icon_weather))
        assertFalse(isTinted(5, R.drawable.menu_icon_test))
        assertFalse(isTinted(6, R.drawable.menu_icon_debug))
        // A type-4 row survives the list's relayout (recycling by view type)
        val list = ListView(a)
        list.adapter = adapter
        a.setContentView(list)
        val spec = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY)
        // Two measure and layout passes with a data change between them force row recycling. All
        // seven rows must still be laid out afterwards.
        repeat(2) { list.measure(spec, spec); list.layout(0, 0, 800, 800); adapter.notifyDataSetChanged() }
        assertEquals(items.size, list.childCount)
    }

    @Test
    fun eachRowReachesItsTarget() {
        // These flags and the URL are needed so the debug, test and notification rows exist for
        // click to find.
        DebugFlags.isDebug = true
        DebugFlags.isDevMode = true
        YoModel.remoteConfig.values["overflow_notification_url"] = "https://news.example/today"
        val c = Screens.start()
        val f = Screens.fragment(c)
        val shadow = shadowOf(c.get())
        val targets = mapOf("radar" to "yo.radar.RadarActivity", "weather" to "yo.host.ui.options.WeatherSettingsActivity",
            "settings" to "yo.host.ui.options.SettingsActivity", "buy_unlimited" to "purchase.PurchaseActivity")
        for ((key, target) in targets) {
            click(f, key)
            // The key is passed as the assertion message so a failure names the row.
            assertEquals(key, target, shadow.nextStartedActivity.component?.className)
            assertFalse(key, popup().isShowing)
        }
        click(f, "notification")
        assertEquals("https://news.example/today", shadow.nextStartedActivity.dataString)
        click(f, "landscape")
        assertTrue(Analytics.events.any { it.first == "landscape_menu_action" })
        click(f, "store_shots")
        assertTrue(f.win.storeShots.isOpen)
        click(f, "video_capture")
        assertTrue(f.win.videoCapture.isCapturing)
        click(f, "debug")
        assertTrue(ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.list).adapter.count > 0)
        click(f, "separator")
        // Clicking a separator does nothing and leaves the popup open.
        assertTrue(popup().isShowing)
        // No viewer for the URL: the error toast
        popup().dismiss()
        // With activity checks on, a start that no activity resolves fails, and the menu answers
        // with an "Error" toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        click(f, "notification")
        assertEquals("Error", ShadowToast.getTextOfLatestToast())
    }
}
