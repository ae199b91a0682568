/*
 * Robolectric tests of the main screen's share flow. They cover the share menu chosen by landscape
 * and screen size, the screenshot export with its progress dialog, and the chooser intent with its
 * subject, text, link and stream. They also cover the moment-based description, the links made
 * through the dynamic-links stub, and how a failed or cancelled export is handled. setUp starts
 * the activity with the default landscape selected, and tearDown selects it again and puts the
 * moment back to now. The helpers read the latest dialog and the next activity started for a
 * result from Robolectric's shadows.
 */
package app.landscape

import analytics.ErrorReporter
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.ListView
import androidx.core.content.FileProvider
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import timing.TimeUtil
import engine.ScreenCapture
import yo.activity.MainActivity
import yo.app.R
import yo.lib.mp.model.StoreUtil
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeManifest
import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.landscape.NativeLandscapeIds
import yo.lib.mp.model.weather.GmtRange

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var fragment: MainFragment

    @Before
    fun setUp() {
        // FileProvider keeps its roots in a static cache; each test has other folders
        val cache = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
        (cache.get(null) as MutableMap<*, *>).clear()
        controller = Screens.start()
        fragment = Screens.fragment(controller)
        // The default is selected even at start, so every test begins from the same landscape
        // whatever the activity restored.
        select(NativeLandscapeIds.DEFAULT_ID)
    }

    @After
    fun tearDown() {
        select(NativeLandscapeIds.DEFAULT_ID)
        // descriptionNamesTheMoment moves the moment, so it is put back to the live time here.
        fragment.win.model.momentModel.moment.setNow()
    }

    private fun select(landscapeId: String) {
        // Idling runs what the selection queued on the main looper before the test reads the
        // screen.
        fragment.win.selectLandscape(landscapeId, true)
        Screens.idle()
    }

    /**
     * The newest dialog of any kind, which is the share menu, a progress dialog or a report
     * dialog, depending on the step.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun menu() = shadowOf(dialog()).items.map { it.toString() }

    /**
     * Clicks the item by its position among the labels that menu() reads.
     */
    private fun tap(label: String) = shadowOf(dialog()).clickOnItem(menu().indexOf(label))

    /**
     * Robolectric hands out each started activity once, and gives null when none is left; the
     * failure and cancel checks rely on this.
     */
    private fun started() = shadowOf(controller.get()).nextStartedActivityForResult

    /**
     * The intent the chooser wraps. The !! fails for a share started without a chooser, such as a
     * local landscape file.
     */
    private fun sent(): Intent = started().intent.getParcelableExtra(Intent.EXTRA_INTENT)!!

    /**
     * The id is a path under cacheDir, which is why its file share goes through the FileProvider's
     * cache root. It is only registered in LandscapeInfoCollection here.
     */
    private fun localPicture(): String {
        val id = fragment.requireContext().cacheDir.path + "/landscapes/mine.yla"
        LandscapeInfoCollection.put(LandscapeInfo(id, LandscapeManifest("Mine", "picture")))
        return id
    }

    @Test
    fun overflowShareRowSharesTheScreenshot() {
        fragment.overflowMenuController.open()
        // The overflow menu is a popup window, so its list is found through the application's
        // latest popup.
        val list = shadowOf(controller.get().application).latestPopupWindow.contentView.findViewById<ListView>(R.id.overflow_menu_list)!!
        // The position comes from the view model's items, so the test follows the share row
        // wherever it sits in the list.
        list.performItemClick(null, fragment.overflowMenuController.viewModel.items.indexOfFirst { it.action == "share" }, 0)
        assertEquals(listOf("Screenshot"), menu())
        tap("Screenshot")
        // The progress dialog is read before idling, because idling runs the export and hides it.
        val progress = dialog()
        assertEquals("Please wait...", shadowOf(progress).message)
        Screens.idle()
        assertFalse(progress.isShowing)
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        val send = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/jpeg", send.type)
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT)!!.endsWith(" Weather: London"))
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("London, United Kingdom\n"))
        // The text must end with a line that starts with "Download " and finishes with a
        // links.example short path.
        assertTrue(text, Regex("\nDownload .+ https://links\\.example/\\w+$").containsMatchIn(text))
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertTrue(uri.toString(), Regex("content://yo\\.app\\.fileprovider/external_cache/\\w+\\.jpg").matches(uri.toString()))
        // The external_cache root maps to externalCacheDir, so the uri's last segment names the
        // jpeg file there.
        val jpeg = BitmapFactory.decodeFile(File(controller.get().externalCacheDir, uri.lastPathSegment!!).path)
        // The screenshot keeps the render target's full size.
        assertEquals(fragment.win.renderModel().renderTarget().width(), jpeg.width)
        assertEquals(fragment.win.renderModel().renderTarget().height(), jpeg.height)
        // The chooser is a child window; its return resumes the window
        assertEquals(1, fragment.win.childWindowCount)
        shadowOf(controller.get()).receiveResult(chooser.intent, Activity.RESULT_OK, null)
        assertEquals(0, fragment.win.childWindowCount)
    }

    @Test
    @Config(qualifiers = "sw600dp-port")
    fun squareOnATabletInPortraitCapturesWidthByWidth() {
        fragment.share()
        assertEquals(listOf("Square", "Screenshot"), menu())
        tap("Square")
        Screens.idle()
        val width = fragment.win.renderModel().renderTarget().width()
        // Both values after the two zeros are the render target's width, so whichever order the
        // area lists, it is a square as wide as the screen, starting at the origin.
        assertEquals(listOf(0, 0, width, width), ScreenCapture.lastArea!!.toList())
        assertEquals(Intent.ACTION_CHOOSER, started().intent.action)
    }

    @Test
    fun pictureLandscapeIsSharedAsFileOrAsText() {
        // Native picture landscape: the landscape text with the file url
        select(NativeLandscapeIds.PREFIX + "mountain")
        fragment.share()
        // A picture landscape adds "Landscape file" after "Screenshot", while the default
        // landscape offers only "Screenshot".
        assertEquals(listOf("Screenshot", "Landscape file"), menu())
        tap("Landscape file")
        val chooser = started()
        val send = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", send.type)
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT)!!.endsWith(" Weather | Landscape | Mountain"))
        // For example, the id PREFIX + "mountain" gives LANDSCAPE_BASE_URL +
        // "/mountain/landscape.yla".
        val url = LandscapeServer.LANDSCAPE_BASE_URL + "/mountain/landscape.yla"
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Landscape file $url"))
        assertTrue(send.getStringExtra(Intent.EXTRA_HTML_TEXT)!!.contains("<a href=\"$url\">"))
        assertEquals(1, fragment.win.childWindowCount)
        shadowOf(controller.get()).receiveResult(chooser.intent, Activity.RESULT_OK, null)
        assertEquals(0, fragment.win.childWindowCount)

        // Local picture landscape: its file through the FileProvider
        select(localPicture())
        fragment.share()
        tap("Landscape file")
        // A local file is sent with ACTION_SEND directly, not wrapped in a chooser.
        val file = started().intent
        assertEquals(Intent.ACTION_SEND, file.action)
        // The path cacheDir + "/landscapes/mine.yla" falls under the cache root, so the uri keeps
        // "landscapes/mine.yla" after "cache/".
        assertEquals("content://yo.app.fileprovider/cache/landscapes/mine.yla", file.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)?.toString())
        assertEquals(1, fragment.win.childWindowCount)
    }

    @Test
    fun descriptionNamesTheMoment() {
        val moment = fragment.win.model.momentModel.moment
        fun description(): String {
            // DescriptionTask is an inner class of the fragment's share controller. Its
            // description stays null until the idle lets it finish, which the !! would catch.
            val task = fragment.shareController.DescriptionTask()
            task.start()
            Screens.idle()
            return task.description!!.lines()[0]
        }
        assertEquals("London, United Kingdom", description())
        moment.setLocalTime(TimeUtil.now())
        assertEquals("Today in London, United Kingdom (forecast)", description())
        // 24 × 3600 × 1000 = 86,400,000 ms, which is one day ahead.
        moment.setLocalTime(TimeUtil.now() + 24 * 3600 * 1000L)
        assertEquals("Tomorrow in London, United Kingdom (forecast)", description())
        // Month 3 shows as "Mar", and adding 9 hours gives 09:00 GMT on that day.
        val time = TimeUtil.createGmt(2030, 3, 14) + 9 * 3600 * 1000L
        moment.setLocalTime(time)
        assertEquals("London, United Kingdom, Mar 14", description())
        val forecast = fragment.win.model.location.weather.forecast
        // A range from time − 1 to time + 1 is just wide enough to contain the moment, which turns
        // the line into a named forecast.
        forecast.gmtRange = GmtRange(time - 1, time + 1)
        try {
            assertEquals("Weather forecast for Thursday (Mar 14) in London, United Kingdom", description())
        } finally {
            forecast.gmtRange = null
        }
    }

    @Test
    fun shortLinkForRemoteAndNativeLandscapesElseTheStoreLink() {
        val links = FirebaseDynamicLinks.getInstance()
        fun longLink(id: String): String? {
            // The stub's task is already complete, so result can be read at once.
            val shortLink = ShareController.createShortLink(id).result.shortLink
            assertTrue(shortLink.toString(), shortLink.toString().startsWith("https://links.example/"))
            // resolve maps the short link back to the stub's long link, whose "link" parameter is
            // the deep link.
            return links.resolve(shortLink).getQueryParameter("link")
        }
        assertEquals(LandscapeServer.LANDSCAPE_BASE_URL + "/village", longLink(NativeLandscapeIds.DEFAULT_ID))
        val remote = LandscapeServer.LANDSCAPE_BASE_URL + "/634"
        assertEquals(remote, longLink(remote))

        select(localPicture())
        fragment.share()
        tap("Screenshot")
        Screens.idle()
        val text = sent().getStringExtra(Intent.EXTRA_TEXT)!!
        // A local landscape gets no short link; the text ends with the store's download url
        // instead.
        assertTrue(text, text.endsWith(" " + StoreUtil.getShortDownloadFreeUrl()))
    }

    @Test
    fun failedExportToastsAndCancelStopsIt() {
        // A screenshot file that resolves outside the provider's folders fails the export
        fragment.share()
        tap("Screenshot")
        Screens.idle()
        // The name is taken from the first export; the second export reuses the same name, which
        // the test relies on.
        val link = File(controller.get().externalCacheDir, sent().getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.lastPathSegment!!).toPath()
        Files.delete(link)
        // The symlink points into a fresh temp folder, so FileProvider's canonical path lies
        // outside its roots and the export fails.
        Files.createSymbolicLink(link, Files.createTempDirectory("outside").resolve("shot.jpg"))
        fragment.share()
        tap("Screenshot")
        val progress = dialog()
        Screens.idle()
        assertFalse(progress.isShowing)
        assertEquals("Error", ShadowToast.getTextOfLatestToast())
        assertTrue(ErrorReporter.reports.toString(), ErrorReporter.reports.any { it.message!!.startsWith("Unable to share screenshot") })
        assertNull(started())
        // The link is removed so the later exports in this test write a normal file.
        Files.delete(link)

        // A second request while one runs is skipped; a cancel ends the export without a chooser
        fragment.share()
        tap("Screenshot")
        val running = dialog()
        fragment.share()
        // The same dialog shows that the second share() opened nothing new.
        assertSame(running, dialog())
        running.cancel()
        Screens.idle()
        assertNull(started())
        // After a cancel sharing works again; a text share's cancel stops its own export
        fragment.share()
        assertEquals(listOf("Screenshot"), menu())
        // This call skips the menu and starts the export that the cancel below stops.
        fragment.shareController.shareScreenshotWithText("Subject", "Message")
        dialog().cancel()
        Screens.idle()
        assertNull(started())
    }
}
