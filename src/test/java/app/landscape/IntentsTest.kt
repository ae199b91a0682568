/*
 * Starts the main screen with various launch intents and checks where each one lands. Landscape
 * links open the organizer scrolled to a card. Landscape content and shared images go through a
 * storage-folder request or SkyEraser first. App links set a discount. Alarm, guide and permission
 * intents show their screens, and location intents set the location and the moment. A mandatory
 * update or a second installed edition stops normal handling. tearDown resets the global remote
 * config, discount and update state that the tests change.
 */
package app.landscape

import analytics.Analytics
import analytics.ErrorReporter
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import host.App
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import provider.AlarmInstance
import yo.activity.MainActivity
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.NativeLandscapeIds

/**
 * Launch intents reach their screens, each started as the host starts it.
 */
@RunWith(RobolectricTestRunner::class)
class IntentsTest {
    /**
     * Read on each access, so the URLs always use the model's current root domain.
     */
    private val root get() = YoModel.getRootDomain()

    @After
    fun tearDown() {
        YoModel.remoteConfig.values["mandatory_update_required"] = false
        YoModel.licenseManager.localDiscount.yearDiscountId = null
        AppUpdateManager.offerVersionForTest(0)
        YoModel.appUpdateAvailable = false
    }

    /**
     * Builds a view intent with a parsed URI and an optional MIME type; null leaves no type.
     */
    private fun view(url: String, type: String? = null) = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), type)

    /**
     * Collects every TextView's text depth first, including empty and hidden ones, unlike
     * Launch.texts.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun dialogTexts(): List<String> {
        val dialog: Dialog? = ShadowDialog.getLatestDialog()
        // Only a dialog still showing counts; otherwise the list is empty.
        return if (dialog != null && dialog.isShowing) texts(dialog.window!!.decorView) else emptyList()
    }

    /**
     * The landscape resolved for the shown location's main id; the !! fails the test when no main
     * id is set.
     */
    private fun shownLandscape(f: MainFragment) = YoModel.landscapeManager.resolveLandscapeIdForLocationId(f.win.model.location.mainId!!)

    private fun organizerScrollId(f: MainFragment) =
        f.childFragmentManager.findFragmentById(R.id.landscape_organizer_container)?.arguments?.getString("extra_scroll_to_landscape")

    @Test
    fun landscapeUrlOpensTheCardScrolledToIt() {
        // Browsers, file managers and galleries reach the app with what handleIntent serves
        val handled = listOf(view("http://landscape.$root/l/634/landscape.yla"), view("https://www.$root/app?event_id=x"),
            view("content://downloads/a.yla"), view("file:///sdcard/a.yla", "application/octet-stream"),
            view("content://media/1", "image/jpeg"), Intent(Intent.ACTION_SEND).setType("image/png"))
        // Each intent must resolve to exactly one activity, MainActivity; singleOrNull gives null
        // for none or several, so the list diff shows which intent fails.
        assertEquals(handled.map { MainActivity::class.java.name },
            handled.map { App.get().packageManager.queryIntentActivities(it, 0).singleOrNull()?.activityInfo?.name })
        val f = Screens.startMain(view("http://landscape.$root/l/634/landscape.yla"))
        // The scroll id is the landscape URL cut back to /l/634, without the file name.
        assertEquals("http://landscape.$root/l/634", organizerScrollId(f))
        assertTrue(Analytics.events.any { it.second?.get("name") == "view_landscape_card_open_landscape" })
    }

    @Test
    fun landscapeUrlRules() {
        // A comments URL opens the card with its comment; a native name becomes a native id
        val f = Screens.startMain(view("http://landscape.$root/l/634#commento-c7"))
        // The #commento-c7 part is left out of the scroll id, and its id c7 is passed on in the
        // reply params.
        assertEquals("http://landscape.$root/l/634", organizerScrollId(f))
        val organizer = f.childFragmentManager.findFragmentById(R.id.landscape_organizer_container)!!
        assertTrue(organizer.requireArguments().getString("reply_to_comment_params")!!.contains("c7"))
        // A comment can also be given as a comment query parameter.
        val link = LandscapeUrlParser.parse("http://landscape.$root/l/634?comment=c9")
        assertEquals("c9", link.getComment())
        val g = Screens.startMain(view("http://landscape.$root/l/valley/landscape.yla"))
        // A non-numeric name after /l/ is taken as a native landscape and given the native prefix.
        assertEquals(NativeLandscapeIds.PREFIX + "valley", organizerScrollId(g))
    }

    @Test
    fun ylaContentUrlOpensTheLandscapeAfterTheStorageFolderRequest() {
        val c = Screens.start(view("content://files/landscapes/my.yla"))
        val activity = shadowOf(c.get())
        // A .yla content URL first asks for a storage folder through the document tree picker; the
        // landscape shows only after that result.
        val request = activity.nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.action)
        // Answers the request as granted with a tree URI, which lets loading continue.
        activity.receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.parse("content://tree/landscapes")))
        Screens.idle()
        assertEquals("content://files/landscapes/my.yla", shownLandscape(Screens.fragment(c)))
    }

    @Test
    fun sharedImageOpensSkyEraserAndItsResultUpdatesTheWindow() {
        val image = Uri.parse("content://media/photo.jpg")
        val controller = Screens.start(Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image))
        val activity = shadowOf(controller.get())
        val started = activity.nextStartedActivityForResult
        // The shared image is sent to SkyEraser as a new photo, with the image URI as data.
        assertEquals("yo.skyeraser.activity.ACTION_OPEN_NEW_PHOTO", started.intent.action)
        assertEquals(image, started.intent.data)
        val made = "file:/landscapes/photo1"
        // The result carries the made landscape as data, plus the updated flag, and the screen
        // then shows it.
        activity.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.parse(made)).putExtra("param_landscape_updated", true))
        Screens.idle()
        assertEquals(made, shownLandscape(Screens.fragment(controller)))
    }

    @Test
    fun contentThatIsNeitherLandscapeNorPhotoGivesAToast() {
        Screens.startMain(view("content://files/notes/readme.txt"))
        // A text file is neither a landscape nor an image, so the error toast is all that happens.
        assertEquals("Landscape load error", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun appUrlEventSetsTheDiscount() {
        var changed = false
        // The flag shows listeners were notified, not just that the value was stored.
        YoModel.licenseManager.onChange.add { changed = true }
        Screens.startMain(view("https://$root/app?event_id=user_photo_rustore_2023"))
        assertEquals("yearly_40_off", YoModel.licenseManager.localDiscount.yearDiscountId)
        assertTrue(changed)
    }

    @Test
    fun alarmIntentsAndStartedAlarms() {
        val list = Screens.start(Intent("com.trigg.alarmclock.ACTION_VIEW_ALARM", Uri.parse("content://alarms/3")))
        // The view-alarm intent is passed on: an activity is started with the same alarm URI.
        assertEquals(Uri.parse("content://alarms/3"), shadowOf(list.get()).nextStartedActivity.data)
        val c = Screens.start(Intent("com.trigg.alarmclock.ACTION_ALARM_TRIGGERED"))
        // A triggered alarm shows over the lock screen, with an Alarm dialog.
        assertTrue(c.get().isShowingOverLockScreen())
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Alarm"))
        c.get().onBackPressed()
        // Back dismisses the alarm dialog.
        assertTrue(dialogTexts().isEmpty())
        // A later alarm start on the notifier shows the dialog again without a new intent.
        App.get().alarmNotifier.onAlarmStarted.dispatch(AlarmInstance(7, 1))
        assertTrue(dialogTexts().contains("Alarm"))
    }

    @Test
    fun newLandscapesIntentStartsItsGuide() {
        val f = Screens.startMain(Intent("yo.activity.ACTION_NEW_LANDSCAPES"))
        assertTrue(f.win.guideController.currentGuide is app.guide.NewLandscapesGuide)
    }

    @Test
    fun wallpaperPermissionIntentShowsTheBackgroundLocationGuide() {
        Screens.startMain(Intent("yo.activity.ACTION_WALLPAPER_LOCATION_PERMISSION"))
        assertTrue(dialogTexts().any { it.contains("Wallpaper is not able to display your current location") })
        // The ongoing-notification variant sets the pending flag and shows its own guide text.
        Screens.startMain(Intent("yo.activity.ACTION_ONGOING_NOTIFICATION_LOCATION_PERMISSION"))
        assertTrue(App.get().isOngoingLocationGuidePending)
        assertTrue(dialogTexts().any { it.contains("Allow location access all the time") })
    }

    @Test
    fun locationIntentSelectsLocationAndMomentAndItsLandscapeIsOneBackStep() {
        val c = Screens.start(MainIntents.createLocationIntent(App.get(), "gn:2988507", "2024-03-05", "14:30"))
        val f = Screens.fragment(c)
        assertEquals("gn:2988507", f.win.model.location.mainId)
        // The expected time comes from LandscapeInput parsing the same day and time, so no value
        // is hard-coded.
        assertEquals(LandscapeInput().apply { parse(MainIntents.createLocationIntent(App.get(), "x", "2024-03-05", "14:30")) }.localTime,
            f.win.model.momentModel.moment.localTime())
        // Through onNewIntent: a malformed time gives the toast and the location still applies
        c.pause().newIntent(MainIntents.createLocationIntent(App.get(), "gn:1850147", "2024-03-05", "25:99")).resume()
        Screens.idle()
        assertEquals("Landscape load error", ShadowToast.getTextOfLatestToast())
        assertEquals("gn:1850147", f.win.model.location.mainId)
        // The landscape an intent carries is selected and pushed: back returns to the root, then exits
        val valley = NativeLandscapeIds.PREFIX + "valley"
        // An intent with only a landscape extra assigns that landscape to the current location and
        // adds a back step.
        c.pause().newIntent(Intent(Intent.ACTION_MAIN).putExtra("landscape", valley)).resume()
        Screens.idle()
        assertEquals(valley, YoModel.landscapeManager.findLandscapeIdForLocationId("gn:1850147"))
        c.get().onBackPressed()
        Screens.idle()
        // The first back returns to the home root without exiting; the second finishes the
        // activity.
        assertEquals("#home", f.win.model.location.mainId)
        assertFalse(c.get().isFinishing)
        c.get().onBackPressed()
        Screens.idle()
        assertTrue(c.get().isFinishing)
    }

    @Test
    fun locationInputRules() {
        // An unknown location is ignored and the app still becomes ready
        val f = Screens.startMain(MainIntents.createLocationIntent(App.get(), "gn:999", null, null))
        // The app becoming ready shows the unknown id did not block start-up.
        assertTrue(f.isAppReady())
        val input = LandscapeInput()
        input.parse(MainIntents.createLocationIntent(App.get(), "gn:1", "2024-03-05", null))
        assertEquals(1709596800000L, input.localDay)
        // A date without a time gives that day's value and a local time of zero.
        assertEquals(0L, input.localTime)
        input.parse(MainIntents.createLocationIntent(App.get(), "gn:1", null, null))
        // With neither date nor time, the input means now.
        assertTrue(input.isNow)
    }

    @Test
    fun mandatoryUpdateAndEditionConflictStopIntents() {
        YoModel.remoteConfig.values["mandatory_update_required"] = true
        val c = Screens.start(Intent("yo.activity.ACTION_NEW_LANDSCAPES"))
        // With a mandatory update required, the intent opens the store page instead of the guide.
        assertEquals("market://details?id=yo.app.free", shadowOf(c.get()).nextStartedActivity.dataString)
        assertNull(Screens.fragment(c).win.guideController.currentGuide)
        // Once the update check has found a newer version, the intent starts the immediate update
        AppUpdateManager.offerVersionForTest(1)
        Screens.start().pause().newIntent(Intent("yo.activity.ACTION_NEW_LANDSCAPES")).resume()
        Screens.idle()
        assertEquals(AppUpdateType.IMMEDIATE, AppUpdateManager.getStartedFlows().last())
        YoModel.remoteConfig.values["mandatory_update_required"] = false
        // Installing a package named yo.app beside this app brings up the two-editions dialog.
        shadowOf(App.get().packageManager).installPackage(PackageInfo().apply { packageName = "yo.app" })
        Screens.start(Intent("yo.activity.ACTION_NEW_LANDSCAPES"))
        assertTrue(dialogTexts().contains("Two editions installed"))
    }

    @Test
    fun nestedHelpersRunAgainstTheFragment() {
        val f = Screens.startMain()
        val source = Uri.parse("content://downloads/new.yla")
        // Registers readable content for the URI so the import task can open it.
        shadowOf(App.get().contentResolver).registerInputStream(source, "yla".byteInputStream())
        MainFragment.LandscapeImportTaskBuilder(source, f).build().start()
        Screens.idle()
        // The import stores a file: URL ending in the source name, and that landscape is shown.
        assertTrue(shownLandscape(f), shownLandscape(f).startsWith("file:") && shownLandscape(f).endsWith("new.yla"))
        // Calling the listener directly with a non-landscape URI gives the same error toast as the
        // intent path.
        MainFragment.NavigationFinishListener(f, Uri.parse("content://files/notes/readme.txt")).onEvent(null)
        assertEquals("Landscape load error", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun referrersAreLogged() {
        Screens.start(Intent(Intent.ACTION_MAIN).putExtra(Intent.EXTRA_REFERRER, Uri.parse("https://search.example/q")))
        // An https referrer is reported with the source web.
        assertEquals("web", Analytics.events.single { it.first == "external_link_visit" }.second?.get("source"))
        // A start also logs these events and sets the landscape user property.
        assertTrue(listOf("geo_location", "sound_on", "alarm_clock_enabled").all { e -> Analytics.events.any { it.first == e } })
        assertNotNull(Analytics.userProperties["landscape"])
        Screens.start(Intent(Intent.ACTION_MAIN).putExtra(Intent.EXTRA_REFERRER_NAME, "android-app://com.google.android.googlequicksearchbox/https/www.google.com"))
        // A referrer name for that search app maps to its readable source name.
        assertEquals("Google app", Analytics.events.single { it.first == "external_link_visit" }.second?.get("source"))
        val f = Screens.startMain(Intent(Intent.ACTION_MAIN).putExtra(Intent.EXTRA_REFERRER_NAME, "android-app:///x"))
        // A malformed referrer name is reported as an IllegalArgumentException, and start-up still
        // completes.
        assertTrue(ErrorReporter.reports.any { it is IllegalArgumentException })
        assertTrue(f.isAppReady())
    }
}
