/*
 * Hosts the main window: onCreateView creates MainScreen and its controllers, and the lifecycle
 * calls are passed on to it. Work that needs a ready app waits until the window fires onReady;
 * afterAppReady then sets myIsAppReady and replays what arrived earlier, such as a pending intent,
 * activity result or alarm. Native activities and popups are bracketed by
 * onBeforeNativeWindowOpen, which raises childWindowCount and pauses the window, and by
 * onAfterNativeActivityClosed or onAfterNativePopupClosed, which resume it; onPause and onResume
 * use that count to decide whether the app counts as paused. Activity results go through
 * ActivityResultController by request code, with a flag telling listeners whether a native window
 * was open. Scene and task-queue work is posted to win.glThread, while location info is read and
 * written on the main thread.
 */
package app.landscape

import analytics.Analytics
import analytics.ErrorReporter
import android.app.Activity
import android.app.AlertDialog
import android.app.UiModeManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import anim.Animations
import app.guide.NewLandscapesGuide
import checks.Checks
import com.android.deskclock.YoAlarmInitReceiver
import com.google.android.play.core.install.model.AppUpdateType
import content.ContentUrlParser
import core.AppReviewService
import core.DeviceProfile
import core.Host
import core.Logger
import dialogs.EditionConflictDialog
import dialogs.FiveStarDialogController
import dialogs.ResourceErrorDialog
import files.FileAccess
import fps.FpsViewController
import geo.LocationPermissions
import help.HelpController
import host.App
import host.PermissionDialog
import importer.LandscapeImportTask
import kotlin.random.Random
import landscape.LandscapeLoadTask
import loading.LoadingTask
import locale.Localizer
import migration.LandscapeMigrationTask
import notifications.NotificationOptions
import ongoing.OngoingNotification
import organizer.OrganizerFragment
import permission.PermissionUiController
import permissions.PermissionCallback
import permissions.StorageAccess
import platform.Platform
import provider.AlarmInstance
import radar.RadarParams
import registry.FragmentRegistry
import request.PermissionRequest
import rs.lib.mp.RsError
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import rs.lib.mp.file.FileTaskTracker
import rs.lib.mp.file.ImageFiles
import rs.lib.mp.task.DelayTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskBuilder
import rs.lib.mp.task.ThreadTask
import runtime.DebugFlags
import runtime.Threads
import runtime.UiTask
import sale.SaleLauncher
import search.LocationSearchResult
import splash.SplashHider
import support.AndroidUtil
import support.BundleUtil
import support.EdgeToEdge
import support.SpeechIntents
import support.ToastDuration
import timing.TimeUtil
import timing.Timer
import tutorial.TutorialController
import ui.ActivityResultController
import ui.StorageFolderRequest
import ui.StorageRequestReason
import util.PermissionUtil
import viewmodel.PermissionDialogState
import viewmodel.ToastState
import viewmodel.WindowTransitionState
import weather.ReportWeatherDialog
import yo.activity.MainActivity
import yo.activity.YoActivityInputException
import yo.app.R
import yo.app.view.ads.ExitAdController
import yo.host.service.OngoingNotificationService
import yo.host.ui.alarm.AlarmListActivity
import yo.host.ui.landscape.LandscapeOrganizerFragment
import yo.host.ui.options.SettingsActivity
import yo.host.ui.options.WeatherSettingsActivity
import yo.host.worker.RuConfigDownloadWorker
import yo.lib.mp.model.Edition
import yo.lib.mp.model.Store
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.YoModelHelper
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.landscapeStorage
import yo.lib.mp.model.location.LocationDelta
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.GeneralSettings
import yo.lib.mp.model.options.UiOptions
import yo.lib.mp.model.options.UserWeatherOptions
import yo.lib.mp.model.server.YoServer
import yo.lib.mp.model.storage.YoStorage
import yo.lib.mp.model.weather.UserWeather
import yo.lib.mp.model.weather.WeatherManager
import yo.location.ui.mp.properties.LocationPropertiesActivity
import yo.location.ui.mp.search.LocationSearchFragment
import yo.radar.RadarActivity
import yo.skyeraser.activity.SkyEraserActivity
import yo.ui.DialogController
import yo.ui.LocationPermissionCallback
import yo.ui.view.ProgressView
import yo.weather.ui.mp.CurrentWeatherSettingsActivity

class MainFragment : BaseFragment() {

    /**
     * Hides the given view (GONE) on any event; the event value is ignored.
     */
    class HideViewListener(private val view: View) : EventListener<Any?> {
        override fun onEvent(event: Any?) {
            this.view.setVisibility(View.GONE)
        }
    }

    /**
     * Passes a permission result on to the request's LocationPermissionCallback: first a single
     * granted flag, then the raw array. The flag is true only when the array is non-empty and
     * every entry is granted. The cast throws if the request's callback has another type.
     */
    class PermissionResultCallback(private val request: PermissionRequest) : PermissionCallback {
        override fun onResult(grantResult: IntArray) {
            val callback = this.request.callback as LocationPermissionCallback
            callback.onPermissionResult(grantResult.isNotEmpty() && PermissionUtil.allGranted(grantResult))
            callback.onResult(grantResult)
        }
    }

    /**
     * Copies the window model's main location info into the fragment. Does nothing after
     * destruction, and throws IllegalStateException when there is no main info.
     */
    class MainLocationAction(private val fragment: MainFragment) : () -> Unit {
        override fun invoke() {
            if (this.fragment.isDestroyed()) {
                return
            }

            val mainInfo = fragment.win.model.location.mainInfo
            if (mainInfo == null) {
                throw IllegalStateException("Required value was null.")
            } else {
                this.fragment.setLocationInfo(mainInfo)
            }
        }
    }

    /**
     * Callback for a test update flow; any error is ignored and one line is logged.
     */
    object TestAppUpdateCallback : (RsError?) -> Unit {
        override fun invoke(e: RsError?) {
            Logger.log("testAppUpdate(), callback")
        }
    }

    /**
     * Logs that the tracked file task finished. The override casts the value to Event?, so a value
     * of any other type throws ClassCastException.
     */
    class FileTaskFinishListener : EventListener<Any?> {
        fun onEvent(event: Event?) {
            Logger.log("FilePurgeManager.runningFileTasks.finish")
        }

        override fun onEvent(event: Any?) {
            this.onEvent(event as Event?)
        }
    }

    /**
     * Start counterpart of FileTaskFinishListener, with the same cast.
     */
    class FileTaskStartListener : EventListener<Any?> {
        fun onEvent(event: Event?) {
            Logger.log("FilePurgeManager.runningFileTasks.start")
        }

        override fun onEvent(event: Any?) {
            this.onEvent(event as Event?)
        }
    }

    /**
     * Accepts a dialog result and does nothing with it; the cast in the override still applies.
     */
    class SilentSecondaryListener : EventListener<Any?> {
        fun onEvent(event: DialogController.Result?) {
        }

        override fun onEvent(event: Any?) {
            this.onEvent(event as DialogController.Result?)
        }
    }

    /**
     * Creates a LandscapeImportTask for the URI and attaches the listener that loads and selects
     * the imported landscape when the import finishes.
     */
    class LandscapeImportTaskBuilder internal constructor(
        private val uri: Uri,
        private val fragment: MainFragment
    ) : TaskBuilder {
        override fun build(): Task {
            val importTask = LandscapeImportTask(uri.toString())
            importTask.onFinishSignal.add(ImportFinishListener(importTask, fragment))
            return importTask
        }

        class ImportFinishListener(
            private val importTask: LandscapeImportTask,
            private val fragment: MainFragment
        ) : EventListener<Any?> {
            /**
             * A null landscape id is logged as an error, and a cancelled import is ignored. The
             * null check comes first, so a cancelled import without an id is also logged as an
             * error. Otherwise, if the fragment is alive, any running load is cancelled, a new
             * load is queued without progress and the landscape is selected on the main thread.
             */
            fun onEvent(event: Event?) {
                val id = this.importTask.getLandscapeId()
                if (id == null) {
                    Logger.error("landscape import error")
                } else if (this.importTask.isCancelled) {
                } else {
                    if (!this.fragment.isDestroyed()) {
                        val loadTask = fragment.landscapeLoadTask
                        if (loadTask != null && loadTask.isRunning) {
                            // landscapeLoadTask holds a single task, so the previous load is
                            // cancelled and only the latest import's load keeps running.
                            loadTask.cancel()
                        }

                        Logger.log("MainFragment", "importing landscape finished - $id")
                        val renderer = fragment.win.stageController.screen.renderer
                        val newLoadTask = LandscapeLoadTask(renderer, id)
                        fragment.landscapeLoadTask = newLoadTask
                        newLoadTask.showProgress = false
                        // Queued on the stage controller's task queue with the same flag that
                        // runTaskAfterAppReady passes as autoStart.
                        fragment.win.stageController.taskQueue.add(newLoadTask, true)
                        Threads.main().launch(LandscapeSelectAction(fragment, id))
                    }
                }
            }

            override fun onEvent(event: Any?) {
                this.onEvent(event as Event?)
            }

            /**
             * Selects the imported landscape on the main thread, skipped once the fragment is
             * destroyed.
             */
            class LandscapeSelectAction(private val fragment: MainFragment, private val id: String) : () -> Unit {
                override fun invoke() {
                    if (this.fragment.isDestroyed()) {
                        return
                    }

                    this.fragment.win.selectLandscape(this.id, true)
                }
            }
        }
    }

    /**
     * Selects the landscape unless the fragment is destroyed or the id equals the main location's
     * resolved landscape id.
     */
    class LandscapeChangeAction(private val fragment: MainFragment, private val id: String) : () -> Unit {
        override fun invoke() {
            if (this.fragment.isDestroyed()) {
                return
            }

            // Nothing to do when the landscape is already the resolved one
            if (this.fragment.win.model.location.mainResolvedId == this.id) {
                return
            }

            this.fragment.win.selectLandscape(this.id, true)
        }
    }

    /**
     * Hides the progress view first, even if the fragment has been destroyed in the meantime. It
     * then turns the URI into an ACTION_VIEW intent and runs it through handleIntent.
     */
    class NavigationFinishListener internal constructor(private val fragment: MainFragment, private val uri: Uri) : EventListener<Any?> {
        fun onEvent(event: Event?) {
            this.fragment.onTaskFinished()
            if (this.fragment.isDestroyed()) {
                return
            }

            this.fragment.handleIntent(this.fragment.uriToIntent(this.uri), true)
        }

        override fun onEvent(event: Any?) {
            this.onEvent(event as Event?)
        }
    }

    class NoOpListener : EventListener<Any?> {
        override fun onEvent(event: Any?) {
            // do nothing
        }
    }

    /**
     * Runs the delayed start, which begins the ongoing-notification check, only while the fragment
     * is alive.
     */
    class AliveCheckRunnable(private val fragment: MainFragment) : UiTask() {
        override fun run() {
            if (this.fragment.isDestroyed()) {
                return
            }

            this.fragment.onDelayedStart()
        }
    }

    /**
     * Same as SilentSecondaryListener: the result is cast and then ignored.
     */
    class SilentEventListener : EventListener<Any?> {
        fun onEvent(event: DialogController.Result?) {
        }

        override fun onEvent(event: Any?) {
            this.onEvent(event as DialogController.Result?)
        }
    }

    /**
     * Non-null while a validation delay is pending; startValidateOngoingNotificationTask does
     * nothing while it is set.
     */
    private var validateNotificationTask: Task? = null
    /**
     * Dispatched after an orientation change, once the root view's width differs from its width
     * before the change.
     */
    val onLayoutChange = Signal<Any?>()
    /**
     * Stays uninitialized when onCreateView returns early for a launch or resource error, so
     * lifecycle methods check ::win.isInitialized before using it.
     */
    lateinit var win: MainScreen
    private lateinit var mainContentLayout: RelativeLayout

    // Input of the latest new intent, applied after the app is ready
    private var pendingNotificationInfo: LandscapeInput? = null
    /**
     * Bound to the main looper, so posted work runs on the main thread after the current message.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var savedInstanceState: Bundle? = null
    /**
     * True when onCreate received no saved state. Only then does onCreateView handle the launch
     * intent, so a recreation does not handle it again.
     */
    private var isFirstCreate = false
    /**
     * True between onStart and onStop. A search reset shows a new search only while it is set.
     */
    private var isStarted = false
    private var hasWindowFocus = false
    /**
     * Set once by afterAppReady; a second call fails its check(). Lifecycle methods run their
     * ready-only steps only while it is true.
     */
    private var myIsAppReady = false
    /**
     * Set on the gl thread by afterAppReadyGl. onDestroyView disposes the gl thread and removes
     * the location and back-press listeners only when it is true.
     */
    private var isSubscribed = false
    /**
     * True from onPostResume until onPause. While it is false, menu codes from the settings result
     * wait in pendingCodeRequest.
     */
    private var isPostResumed = false
    /**
     * Latest insets from the root view's listener; applyWindowInsets returns early until the first
     * insets arrive.
     */
    private var windowInsets: WindowInsetsCompat? = null

    inner class PendingActivityResult(
        val requestCode: Int,
        val resultCode: Int,
        val data: Intent?,
    )

    /**
     * onActivityResult can happen before the app is ready.
     */
    private var pendingActivityResult: PendingActivityResult? = null

    /**
     * Intent that was not able to be handled prior app ready.
     */
    private var pendingIntent: Intent? = null
    /**
     * Menu code waiting for onPostResume. -1 means none, and a later code replaces an earlier one.
     */
    private var pendingCodeRequest = -1
    /**
     * Set by onAfterNativeActivityClosed and consumed by the next onResume, which then decrements
     * childWindowCount.
     */
    private var isChildWindowClosing = false
    /**
     * Number of native activities and popups open over the window, raised by
     * onBeforeNativeWindowOpen. While it is above zero, onPause and onResume skip the app pause
     * and resume calls on win.
     */
    private var childWindowCount = 0
    /**
     * Counts onCreateView runs that got past the error checks; a count above one only logs a
     * warning.
     */
    private var createCount = 0
    /**
     * Orientation last seen. onConfigurationChanged reacts only when the new orientation differs
     * from it.
     */
    private var lastOrientation = 0
    /**
     * Set to the current time on every touch of the surface view and read through
     * getLastPauseTimestamp().
     */
    private var lastPauseTimestamp: Long = 0
    /**
     * When true, the next onResume clears it and starts a share.
     */
    private var pendingShare = false
    /**
     * Set in onCreate when a location search fragment survived recreation. That fragment is hidden
     * then, and shown again with listeners attached in onStartAfterAppReady.
     */
    private var restoreLocationSearch = false
    /**
     * Started in afterAppReady and restarted on each touch. When it ticks, the system UI flags are
     * applied again.
     */
    private lateinit var hideSystemUiTimer: Timer
    /**
     * LoadingTask created by the latest open-landscape task; onDestroyView cancels it if it is
     * still running.
     */
    private var myAppReadyTask: LoadingTask? = null
    /**
     * Main location info, accessed only through getLocationInfo and setLocationInfo, which both
     * assert the main thread. First set in afterAppReady.
     */
    private var locationInfo: LocationInfo? = null
    /**
     * Prevents opening a second weather report dialog; cleared when the dialog is dismissed.
     */
    private var reportWeatherDialogOpen = false
    private lateinit var progressView: ProgressView
    /**
     * An alarm that started before the app was ready. afterAppReady shows it, and onStop drops it.
     */
    private var pendingAlarmInstance: AlarmInstance? = null
    /**
     * Background-location guide currently shown. A new guide cancels the old one, and the close
     * event clears this field.
     */
    private var permissionDialogController: PermissionDialog? = null
    private lateinit var appReviewService: AppReviewService
    lateinit var landscapeOrganizerController: LandscapeOrganizerController
        private set
    lateinit var landscapeCardController: LandscapeCardController
        private set
    lateinit var activityResultController: ActivityResultController
        private set
    private var notificationHandler: NotificationHandler? = null
    lateinit var overflowMenuController: OverflowMenuController
        private set
    lateinit var shareController: ShareController
        private set
    lateinit var fiveStarDialogController: FiveStarDialogController
        private set
    private lateinit var fpsViewController: FpsViewController
    private var appIndexer: AppIndexer? = null
    private var alarmController: AlarmController? = null
    private lateinit var statisticsController: AnalyticsTracker
    private lateinit var helpController: HelpController
    private var tutorialController: TutorialController? = null
    lateinit var backStackController: BackStackController
        private set
    lateinit var exitAdController: ExitAdController
        private set
    /**
     * Exists only for the free edition; created and started in afterAppReady. Code that needs it
     * uses checkNotNull.
     */
    private var exitAdHelper: FragmentCallbacks? = null
    /**
     * Created in onCreateView only for certain stores or in non-debug builds, so it may be null
     * and is called with ?.
     */
    var ratingController: RatingController? = null
        private set
    lateinit var permissionUiController: PermissionUiController
        private set
    lateinit var testController: TestController
        private set

    /**
     * Test switches read from extras of the launch intent in onCreateView. runTestingActions acts
     * on them only in debug builds, once the app is ready.
     */
    private var testingWidgets = false
    private var testingSubscriptions = false
    private var testingSale = false
    private var testLandscapeCard = false
    private var testingWeatherSettings = false
    private var testingWithTestController = false
    private var testingOpenComment = false
    private var testingAlarm = false
    private var testingRadar = false
    private var testingLocationSearch = false
    private var testingLandscapeOrganizer = false
    private var testingLandscapeOrganizerScroll = false
    private var testingEditLandscape = false

    /**
     * Brings the activity over the lock screen, then shows the alarm at once when the app is
     * ready. Before that, an alarm-triggered intent that is already pending is left to handle it;
     * otherwise the alarm is kept in pendingAlarmInstance for afterAppReady.
     */
    private val alarmStartedListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            val alarmInstance = value as AlarmInstance
            Logger.logTag("MainFragment", "onAlarmStarted id=%d, appReady=%b", alarmInstance.id, isAppReady())
            val activity = requireActivity()
            if (activity is MainActivity) {
                if (!activity.isShowingOverLockScreen()) {
                    activity.showOverLockScreen()
                }
            }
            if (isAppReady()) {
                alarmController?.showAlarm(alarmInstance)
                return
            }
            if (pendingIntent != null && pendingIntent?.action == "com.trigg.alarmclock.ACTION_ALARM_TRIGGERED") {
                return
            }
            Logger.logTag("MainFragment", "onAlarmStarted: setting as pending")
            pendingAlarmInstance = alarmInstance
        }
    }

    /**
     * Hides the splash once the window draws its first frame.
     */
    private val splashListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            showSplashView()
        }
    }

    /**
     * Runs the fragment part of the ready work inside the listener, then posts the gl-side
     * subscriptions to the gl thread.
     */
    private val myAppReadyListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            afterAppReady()
            win.glThread.post(object : UiTask() {
                override fun run() {
                    afterAppReadyGl()
                }
            })
        }
    }

    /**
     * In sky-test mode, back closes an open overlay panel and marks the event consumed; otherwise
     * the event is left alone.
     */
    private val backPressListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            val event = value as Event
            val overlayPanel = win.stageController.screen.overlayPanel
            if (DebugFlags.isSkyTest && !overlayPanel.isClosed()) {
                overlayPanel.close()
                event.consumed = true
            }
        }
    }

    /**
     * args[0] is the isAfterNativeWindow flag added by handleActivityResult. The window is resumed
     * first, then the camera result is applied.
     */
    private val skyEraserResultListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            val result = value as ActivityResultController.Result
            val isAfterNativeWindow = result.args[0] as Boolean
            Logger.log("onSkyEraserResult, isAfterNativeWindow=$isAfterNativeWindow")
            if (isAfterNativeWindow) {
                onAfterNativeActivityClosed()
            }
            handleCameraResult(result.resultCode, result.data)
        }
    }

    /**
     * This listener and nativeClosedListener are both registered for request code 23 in
     * onCreateView.
     */
    private val photoResultListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            onAfterNativeActivityClosed()
        }
    }

    private val nativeClosedListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            onAfterNativeActivityClosed()
        }
    }

    /**
     * Added to the activity's window events in onCreateView; each event is forwarded to win.
     */
    private val weatherSettingsListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            win.handleWindowEvent()
        }
    }

    // Any touch restarts the timer that hides the system ui
    private val touchListener = object : EventListener<Any?> {
        // The timer is restarted only once the app is ready, because afterAppReady is where it
        // first starts. The timestamp is updated on every touch.
        override fun onEvent(value: Any?) {
            if (isAppReady()) {
                hideSystemUiTimer.stop()
                hideSystemUiTimer.start()
            }
            lastPauseTimestamp = System.currentTimeMillis()
        }
    }

    /**
     * Returns false, so no key is consumed; set on the surface view on leanback devices.
     */
    private val keyListener = View.OnKeyListener { _, _, _ -> false }

    private val windowFlagsListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            refreshWindowFlags()
        }
    }

    /**
     * The settings activity's result code is treated as a menu code and goes through
     * handleRequestCode. For example, a result of 10 starts the rating flow once the fragment is
     * post-resumed.
     */
    private val settingsResultListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            val result = value as ActivityResultController.Result
            val isAfterNativeWindow = result.args[0] as Boolean
            handleRequestCode(result.resultCode)
            Logger.log("onSettingsActivityResult, isAfterNativeWindow=$isAfterNativeWindow")
            if (isAfterNativeWindow) {
                onAfterNativeActivityClosed()
            }
        }
    }

    /**
     * Fires when the hide timer runs out and applies the system UI flags again.
     */
    private val systemUiTimerListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            updateSystemUiFlags()
        }
    }

    /**
     * Registered for request code 20 when the search listeners are attached. After resuming the
     * window, it refreshes the search fragment, if one exists.
     */
    private val locationSettingsResultListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            // The location settings were opened as a child window, like every window of openActivity
            if ((value as ActivityResultController.Result).args[0] as Boolean) {
                onAfterNativeActivityClosed()
            }
            locationSearchFragment()?.controller?.refresh()
        }
    }

    /**
     * Forwards each location search result to handleLocationSearchResult.
     */
    private val locationSearchResultListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            handleLocationSearchResult(value as LocationSearchResult)
        }
    }

    /**
     * Asks for the location permissions through permissionUiController and passes the grant
     * results back to the dialog state that asked for them.
     */
    private val permissionDialogListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            val dialogState = value as PermissionDialogState
            requestPermissions(LocationPermissions.get(), object : PermissionCallback {
                override fun onResult(grantResults: IntArray) {
                    dialogState.onPermissionResult(grantResults)
                }
            })
        }
    }

    /**
     * Converts the transition's params to a Bundle when there are any, and opens the native window
     * that the state names.
     */
    private val windowTransitionListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            val state = value as WindowTransitionState
            val params = state.params
            val bundle = if (params != null) BundleUtil.toBundle(params.toMap()) else null
            openActivity(bundle, state.windowId)
        }
    }

    /**
     * Only a result whose intent carries extras reloads the locations and updates a visible search
     * fragment from those extras.
     */
    private val locationPropertiesResultListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            val result = value as ActivityResultController.Result
            val isAfterNativeWindow = result.args[0] as Boolean
            Logger.log("onLocationPropertiesResult, isAfterNativeWindow=$isAfterNativeWindow")
            if (isAfterNativeWindow) {
                onAfterNativeActivityClosed()
            }
            val data: Intent? = result.data
            val extras = data?.extras
            if (data != null && extras != null) {
                val locationManager = App.get().model.locationManager
                locationManager.invalidate()
                locationManager.apply()
                val searchFragment = locationSearchFragment()
                if (searchFragment != null && searchFragment.isVisible) {
                    searchFragment.controller.updateLocation(LocationSearchFragment.fromBundle(extras))
                }
            }
        }
    }

    /**
     * Clears the reference once the guide closes, so a later guide does not cancel a dialog that
     * is already closed.
     */
    private val permissionDialogCloseListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            permissionDialogController = null
        }
    }

    /**
     * Shows progress while a file task runs; this listener and the finish listener are added in
     * afterAppReady in debug builds only.
     */
    private val onFileTaskStartListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            showProgress()
        }
    }

    private val onFileTaskFinishListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            hideProgress()
        }
    }

    private val locationDeltaListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            // Only deltas that change everything or the location info update locationInfo. The
            // update is launched on the main thread because setLocationInfo asserts that thread.
            val delta = (value as DeltaEvent).delta as LocationDelta
            if (delta.all || delta.info) {
                Threads.main().launch {
                    val mainInfo = win.model.location.mainInfo
                    if (mainInfo != null) {
                        setLocationInfo(mainInfo)
                    }
                }
            }
        }
    }

    // Reports when the ongoing notification options do not match the shown notification
    private val validateOngoingNotificationCallback = fun(_: Event?) {
        // Runs when the 5-second delay ends. The task is taken and cleared first, and nothing is
        // checked until the options are loaded. It reports only when the ongoing notification is
        // enabled in options and the system-wide notification permission differs from whether the
        // notification is shown. For example: enabled, notifications allowed, notification not
        // shown. The channel state is only logged and attached as a parameter.
        val task = validateNotificationTask ?: return
        validateNotificationTask = null
        task.cancel()
        if (!YoModel.options.isLoaded()) {
            return
        }
        val channelEnabled = AndroidUtil.isNotificationChannelEnabled(requireContext(), "prima")
        val allNotificationsEnabled = AndroidUtil.areNotificationsEnabled(requireContext())
        if (OngoingNotificationService.isLoggingEnabled) {
            Logger.log("MainFragment.onValidateOngoingNotification(): enabled=" + NotificationOptions.isEnabled() + ", shown=" + OngoingNotification.isShown + ", channel=" + channelEnabled + ", notif=" + allNotificationsEnabled)
        }
        if (NotificationOptions.isEnabled() && allNotificationsEnabled != OngoingNotification.isShown) {
            ErrorReporter.setParam("notificationOptions", NotificationOptions.isEnabled())
            ErrorReporter.setParam("channelEnabled", channelEnabled)
            ErrorReporter.setParam("allNotificationsEnabled", allNotificationsEnabled)
            ErrorReporter.report(IllegalStateException("Notification options does NOT meet the actual notification state"))
        }
    }

    companion object {
        /**
         * Turns on the verbose lifecycle logging of this class; exposed to Java as a static field.
         */
        @JvmField
        var debugLogging: Boolean = false
    }

    /**
     * Removes the finish listeners before cancelling, so the validation callback does not run for
     * a cancelled task.
     */
    private fun cancelValidateOngoingNotificationTask() {
        val task = validateNotificationTask ?: return
        if (OngoingNotificationService.isLoggingEnabled) {
            Logger.log("MainFragment.cancelValidateOngoingNotificationTask()")
        }
        task.onFinishSignal.removeAll()
        task.cancel()
        validateNotificationTask = null
    }

    private fun onSearchOpened() {
        if (debugLogging) {
            Logger.log("MainFragment.onSearchOpened()")
        }
        // An opened search counts as a native window: it raises childWindowCount and pauses the
        // window.
        onBeforeNativeWindowOpen()
    }

    /**
     * Counts a new session when no stop was recorded, or when more than 10 minutes (600,000 ms)
     * have passed since the last onStop. A restart 5 minutes after stopping keeps the count; a
     * restart after 11 minutes adds 1.
     */
    private fun updateSessionCount() {
        val now = TimeUtil.now()
        val timestamp = GeneralSettings.getActivityStopTimestamp()
        if (timestamp == 0L || now - timestamp > 10 * 60 * 1000) {
            val count = GeneralSettings.getActivitySessionCount() + 1L
            Logger.log("New activity session, count=$count")
            GeneralSettings.setActivitySessionCount(count)
        }
    }

    private fun handleRequestCode(code: Int) {
        // menu actions wait for onPostResume()
        if (!isPostResumed) {
            // Only the latest code waits; onPostResume runs it and resets the field to -1.
            pendingCodeRequest = code
            return
        }
        handleMenuAction(code)
    }

    /**
     * Turns a landscape URL into an id. Everything from the character before "landscape.yla"
     * onward is cut off. If the remaining URL's last path segment parses as an integer, the
     * trimmed URL itself is the id, so ".../l/634" stays as it is. Any other segment becomes a
     * fixed prefix plus the segment, and a URL without path segments gives null.
     */
    private fun parseLandscapeId(landscapeUrl: String): String? {
        var url = landscapeUrl
        var index = url.indexOf("landscape.yla")
        if (index != -1) {
            index--
            url = url.substring(0, index)
        }
        val lastPathSegment = Uri.parse(url).lastPathSegment ?: return null
        return try {
            lastPathSegment.toInt()
            url
        } catch (e: NumberFormatException) {
            "com.yowindow.$lastPathSegment"
        }
    }

    /**
     * Results without data or not OK are ignored. An updated landscape
     * must carry its URI, and checkNotNull throws otherwise.
     */
    private fun handleCameraResult(resultCode: Int, data: Intent?) {
        if (data == null) {
            return
        }
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // Recorded for every OK result that carries data, before checking whether a landscape was
        // updated.
        GeneralOptions.wasPhotoLandscapeMade = true
        Analytics.setUserProperty("photo_landscape_made", "true")
        val resultUri = data.dataString
        if (data.getBooleanExtra("param_landscape_updated", false)) {
            checkNotNull(resultUri)
            landscapeOrganizerController.refresh()
            win.onLandscapeUpdated(resultUri, true)
            // After an update, with the storage access framework enabled, the window asks for
            // landscape storage when none has been set up yet.
            if (StorageAccess.isSafEnabled() && !YoStorage.landscapeStorage.isInitialized()) {
                win.requestLandscapeStorage()
            }
        }
    }

    /**
     * Wraps the loading in a ThreadTask bound to the gl thread. The LoadingTask is created when
     * that task runs, and it is remembered so onDestroyView can cancel it.
     */
    private fun createOpenLandscapeTask(uri: Uri): Task {
        return ThreadTask(win.glThread) {
            LoadingTask(uri).also { myAppReadyTask = it }
        }
    }

    /**
     * Runs from onStart when the app is ready, or from afterAppReady when the app becomes ready
     * while the fragment is started.
     */
    private fun onStartAfterAppReady() {
        Logger.log("MainFragment.onStartAfterAppReady()")
        appIndexer?.onStart()
        landscapeOrganizerController.onStart()
        if (restoreLocationSearch) {
            val searchFragment = locationSearchFragment()
            if (searchFragment != null) {
                // The restored search fragment gets this instance's listeners before it is shown
                // again.
                attachLocationSearchListeners(searchFragment)
                childFragmentManager.beginTransaction().show(searchFragment).commit()
            }
            restoreLocationSearch = false
        }
    }

    /**
     * Flushes the installed android.net.http.HttpResponseCache, looked up by reflection, when one
     * is installed; called from onPause. Any exception is reported instead of thrown.
     */
    private fun clearHttpResponseCache() {
        try {
            val cache = Class.forName("android.net.http.HttpResponseCache").getMethod("getInstalled").invoke(null)
            if (cache != null) {
                Class.forName("android.net.http.HttpResponseCache").getMethod("flush").invoke(cache)
            }
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
    }

    private fun onStopAfterAppReady() {
        appIndexer?.onStop()
    }

    /**
     * Returned data reloads the locations. Result code 1 opens the weather report dialog instead
     * of refreshing the weather, and the system UI flags are applied again in both cases.
     */
    private fun onWeatherSettingsResult(result: ActivityResultController.Result) {
        if (result.data != null) {
            val locationManager = App.get().model.locationManager
            locationManager.invalidate()
            locationManager.apply()
        }
        if (result.resultCode == 1) {
            openReportWeatherDialog()
        } else {
            win.updateWeather()
        }
        updateSystemUiFlags()
    }

    /**
     * Opens the native window for a window id. 9 is location properties (request 21, bundle
     * required), 12 is location settings (request 20) and 13 is speech recognition with a one-shot
     * result listener. The child-window count is raised before the id is checked.
     */
    private fun openActivity(bundle: Bundle?, windowId: Int) {
        if (debugLogging) {
            Logger.log("openActivity()")
        }
        onBeforeNativeWindowOpen()
        when (windowId) {
            9 -> {
                val intent = Intent(requireActivity(), LocationPropertiesActivity::class.java)
                intent.flags = intent.flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
                checkNotNull(bundle)
                intent.putExtras(bundle)
                activityResultController.startForResult(21, this, intent)
            }
            12 -> {
                val intent = AndroidUtil.createLocationSettingsIntent(requireActivity())
                activityResultController.startForResult(20, this, intent)
            }
            13 -> {
                val intent = SpeechIntents.createRecognizerIntent()
                // Handles the speech result only while the search fragment is visible. It resumes
                // the window and, for an OK result, puts the first recognised phrase into the
                // search query.
                activityResultController.onResult.addOnce(object : EventListener<Any?> {
                    override fun onEvent(value: Any?) {
                        val result = value as ActivityResultController.Result
                        val fragment = locationSearchFragment()
                        Logger.log("After speech recognize, fragment=" + fragment + ", fragment.isVisible=" + fragment?.isVisible)
                        if (fragment != null && fragment.isVisible) {
                            onAfterNativeActivityClosed()
                            if (!result.isOk) {
                                return
                            }
                            val data = checkNotNull(result.data)
                            val results = data.getStringArrayListExtra("android.speech.extra.RESULTS")
                            if (results != null && !results.isEmpty()) {
                                fragment.controller.setQuery(results[0])
                            }
                        }
                    }
                })
                activityResultController.start(this, intent)
            }
        }
    }

    /**
     * Shows the launch error message; OK finishes the activity.
     */
    private fun showLaunchErrorDialog(e: Exception) {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(("\n            " + e.message + "\n            Probably your Android software was modified\n            ").trimIndent())
        builder.setTitle("Skyline cannot be launched")
        builder.setPositiveButton("OK") { _, _ -> requireActivity().finish() }
        builder.create().show()
    }

    /**
     * The search is a child fragment found by its container id; null when none is shown.
     */
    private fun locationSearchFragment(): LocationSearchFragment? {
        return childFragmentManager.findFragmentById(R.id.location_search_fragment) as LocationSearchFragment?
    }

    /**
     * Does nothing before the app is ready. Requires exitAdHelper, which exists only in the free
     * edition, and starts the purchase flow with request code 23, whose registered listeners
     * resume the window.
     */
    private fun openSubscriptionActivity(source: Int) {
        if (!isAppReady()) {
            Logger.warn("openSubscriptionActivity() was not called")
            return
        }
        onBeforeNativeWindowOpen()
        val helper = checkNotNull(exitAdHelper)
        helper.openSubscription(source, 23)
    }

    /**
     * Tries the live-wallpaper picker for this package's wallpaper service, then the generic
     * chooser, then a vendor-specific action, and finally shows an error dialog.
     * onBeforeNativeWindowOpen runs only after a successful start, so a start that throws does not
     * raise childWindowCount. The third path uses plain startActivity, with no result listener and
     * no count.
     */
    private fun openLiveWallpaper() {
        val context: Context = requireActivity()
        try {
            val name = ComponentName(context.packageName, "yo.wallpaper.Wallpaper")
            val intent = Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER")
            intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", name)
            activityResultController.onResult.addOnce(nativeWindowClosedListener())
            activityResultController.start(this, intent)
            onBeforeNativeWindowOpen()
        } catch (e: ActivityNotFoundException) {
            try {
                val intent = Intent("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER")
                activityResultController.onResult.addOnce(nativeWindowClosedListener())
                activityResultController.start(this, intent)
                onBeforeNativeWindowOpen()
            } catch (e2: ActivityNotFoundException) {
                try {
                    val intent = Intent()
                    intent.action = "com.bn.nook.CHANGE_WALLPAPER"
                    startActivity(intent)
                } catch (e3: ActivityNotFoundException) {
                    val builder = AlertDialog.Builder(context)
                    builder.setMessage("Live wallpaper error")
                    builder.setTitle(":(")
                    builder.create().show()
                }
            }
        }
    }

    /**
     * Returns a new listener that resumes the window when the started activity reports back.
     */
    private fun nativeWindowClosedListener(): EventListener<Any?> {
        return object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                onAfterNativeActivityClosed()
            }
        }
    }

    // Subscribes to the gl side of the window, runs on the gl thread
    private fun afterAppReadyGl() {
        // Set before subscribing, so onDestroyView knows these listeners must be removed.
        isSubscribed = true
        win.model.location.onChange.add(locationDeltaListener)
        win.stageController.screen.ui.keyHandler.onBack.add(backPressListener)
    }

    /**
     * Code 9 starts a flexible update when one is available, otherwise opens the store page, and
     * returns. Codes 1, 5, 10, 7 and 8 run their actions. After that, code 11 opens the weather
     * report and every other code refreshes the weather, unless code 10 returned early. For
     * example, code 1 opens the subscription and then refreshes the weather.
     */
    private fun handleMenuAction(code: Int) {
        if (code == 9) {
            if (YoModel.isAppUpdateAvailable()) {
                // The callback opens the store rate page whatever error it receives.
                ratingController?.startUpdate(AppUpdateType.FLEXIBLE) { _: RsError? ->
                    YoModelHelper.openStoreRatePage(requireActivity())
                }
            } else {
                RatingController.openStorePage(this)
            }
            return
        }
        when (code) {
            1 -> showSubscription(0)
            5 -> {
                // On that device family, a diagnostic dialog about TV detection is shown before
                // the info panel.
                if (YoModel.isSberDevice()) {
                    val deviceInfo = "DeviceProfile.isTv=" + DeviceProfile.isTv + "\n"
                    val androidInfo = deviceInfo + "RsAndroidUtil.isTv=" + AndroidUtil.isTv(requireContext()) + "\n"
                    val uiModeManager = requireContext().getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
                    val text = androidInfo + "uiModeManager.currentModeType=" + uiModeManager.currentModeType
                    val dialog = androidx.appcompat.app.AlertDialog.Builder(requireActivity()).create()
                    dialog.setMessage(text)
                    dialog.show()
                }
                win.infoController.show()
            }
            10 -> {
                val params = HashMap<String, String>()
                params["name"] = "settings"
                Analytics.logEvent("action", params)
                GeneralOptions.rateClickedGmt = TimeUtil.now()
                // Without the remote five-star flag, the app is rated directly and the method
                // returns before the weather refresh.
                if (!YoModel.remoteConfig.getBoolean("five_star_trick")) {
                    rateApp()
                    return
                }
                fiveStarDialogController.show()
            }
            7 -> openWallpaperSelection()
            // Throws when the ad model has no GDPR controller.
            8 -> YoModel.ad.gdprController!!.showConsent(requireActivity())
        }
        if (code == 11) {
            openReportWeatherDialog()
        } else {
            win.updateWeather()
        }
    }

    /**
     * Drops and reports results while the gl thread is not ready. Registered request codes are
     * dispatched by activityResultController with isAfterNativeWindow as args[0]; otherwise code
     * 18 goes to the rating controller.
     */
    private fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, isAfterNativeWindow: Boolean) {
        if (debugLogging) {
            Logger.log(String.format("handleActivityResult: requestCode=%d, resultCode=%d", requestCode, resultCode))
        }
        if (!win.isGlThreadReady()) {
            ErrorReporter.report(IllegalStateException("gl thread is not ready, skipped"))
            return
        }
        if (activityResultController.handleResult(requestCode, resultCode, data, arrayOf<Any>(isAfterNativeWindow))) {
            return
        }
        if (requestCode == 18) {
            ratingController?.onUpdateResult(resultCode)
        }
    }

    /**
     * Requires pendingNotificationInfo and clears it before posting. On the gl thread, a non-zero
     * local day takes precedence over a non-zero local time, which takes precedence over isNow;
     * the moment is applied in every case. A landscape id is pushed to the back stack on the main
     * thread and selected on the gl thread.
     */
    private fun applyPendingInput() {
        val input = checkNotNull(pendingNotificationInfo)
        val localDay = input.localDay
        val localTime = input.localTime
        val landscapeId = input.landscapeId
        val isNow = input.isNow
        pendingNotificationInfo = null
        win.glThread.post(object : UiTask() {
            override fun run() {
                if (isDestroyed()) {
                    return
                }
                val moment = win.model.momentModel.moment
                if (localDay != 0L) {
                    moment.setLocalDay(localDay)
                } else if (localTime != 0L) {
                    moment.setLocalTime(localTime)
                } else if (isNow) {
                    moment.setNow()
                }
                moment.apply()
                if (landscapeId != null) {
                    Threads.main().launch {
                        backStackController.push(landscapeId)
                    }
                    win.selectLandscape(landscapeId, true)
                }
            }
        })
    }

    private fun refreshWindowFlags() {
        updateSystemUiFlags()
    }

    /**
     * Acts on a single event id; every other app URL is only logged.
     */
    private fun handleAppUrl(url: String, params: Map<String, String>) {
        val eventId = params["event_id"]
        Logger.log("handleAppUrl(), url=$url event_id=$eventId")
        if (eventId == "user_photo_rustore_2023") {
            applyRustoreDiscount()
        }
    }

    /**
     * Status-bar and cutout insets are always used; system-bar insets are added when neither the
     * immersive layout nor immersive mode is on. Top and bottom go to win, while left, right and
     * bottom become padding of the main view, which keeps its top padding. With a 48 px bottom
     * navigation bar, for example, both win and the view get 48 at the bottom.
     */
    private fun applyWindowInsets() {
        val insets = windowInsets ?: return
        val types = WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.displayCutout()
        val systemInsets = insets.getInsets(
            if (!isImmersiveLayout() && !GeneralOptions.isImmersiveMode) types or WindowInsetsCompat.Type.systemBars() else types
        )
        win.setInsets(systemInsets.top, systemInsets.bottom)
        val view = requireView().findViewById<View>(R.id.main)
        view.setPadding(systemInsets.left, view.paddingTop, systemInsets.right, systemInsets.bottom)
    }

    /**
     * Sets a local yearly discount that expires one day (86,400,000 ms) after a fixed date, then
     * notifies the license manager through change().
     */
    private fun applyRustoreDiscount() {
        val date = TimeUtil.createGmt(2023, 6, 28)
        val localDiscount = YoModel.licenseManager.localDiscount
        localDiscount.yearDiscountId = "yearly_40_off"
        localDiscount.expirationGmt = TimeUtil.toGmt(date + 86400000L)
        Logger.log("expirationGmt=" + TimeUtil.format(localDiscount.expirationGmt))
        YoModel.licenseManager.change()
    }

    /**
     * The gates come first: when a mandatory update is required, an immediate update starts or the
     * store page opens; outside internal builds, an installed conflicting edition shows a dialog.
     * A shared image goes to the sky eraser. Other intents are handled only when hosted by
     * MainActivity: an alarm trigger first shows the activity over the lock screen, then the
     * intent is handled now if the app is ready, or stored in pendingIntent, replacing any earlier
     * one.
     */
    private fun handleIntent(intent: Intent) {
        if (debugLogging) {
            Logger.log("MainFragment.handleIntent() $intent")
        }
        val action = intent.action
        if (YoModel.remoteConfig.isMandatoryUpdateRequired()) {
            if (YoModel.isAppUpdateAvailable()) {
                ratingController?.startUpdate(AppUpdateType.IMMEDIATE) { error: RsError? ->
                    if (error != null) {
                        // A failed immediate update falls back to the store page.
                        RatingController.openStorePage(this)
                    }
                }
                return
            }
            RatingController.openStorePage(this)
            return
        }
        val activity = requireActivity()
        if (!DebugFlags.isInternal && (YoModel.edition == Edition.UNLIMITED && AndroidUtil.isPackageInstalled(activity, "yo.app.free") ||
                YoModel.edition == Edition.FREE && AndroidUtil.isPackageInstalled(activity, "yo.app") && GeneralOptions.toShowUnlimitedVsFreeAlert)
        ) {
            EditionConflictDialog.create(requireActivity()).show()
            return
        }
        if ("android.intent.action.SEND" == action && ImageFiles.isImage(intent.type)) {
            openPhotoInSkyEraser(intent.getParcelableExtra("android.intent.extra.STREAM"))
            return
        }
        if (activity is MainActivity) {
            if ("com.trigg.alarmclock.ACTION_ALARM_TRIGGERED".equals(intent.action, ignoreCase = true)) {
                if (!activity.isShowingOverLockScreen()) {
                    activity.showOverLockScreen()
                }
            }
            if (isAppReady()) {
                afterAppReadyHandleIntent(intent)
            } else {
                pendingIntent = intent
            }
        }
    }

    /**
     * Requires API 30 (R) and reports an error otherwise. The notification-specific message is
     * used when a translation for it exists, and App.isOngoingLocationGuidePending is set before
     * the guide is shown.
     */
    private fun handleOngoingNotificationLocationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            ErrorReporter.report(IllegalStateException("Ongoing notification background permission asked prior Android R"))
            return
        }
        val defaultMessage = Localizer.translate("YoWindow widgets are not able to display your current location.")
        val message = if (Localizer.find("YoWindow Ongoing Notification is not able to display your current location.") != null)
            Localizer.translate("YoWindow Ongoing Notification is not able to display your current location.") else defaultMessage
        App.get().isOngoingLocationGuidePending = true
        showBackgroundLocationGuide(message)
    }

    /**
     * Requires intent data and returns true on every path. A .yla content URL opens the landscape.
     * For non-image data, a content URL must parse as a landscape or a photo, or a toast is shown;
     * then app URLs, photo content, comment links, landscape links and content or local landscapes
     * are tried in that order. Image data opens the photo.
     */
    private fun handleViewIntent(intent: Intent): Boolean {
        val type = intent.type
        val data = checkNotNull(intent.data)
        val params = AndroidUtil.parseQuery(data.query)
        val activity = activity
        Logger.logTag("MainFragment", "handleViewIntent: %s", data)
        val url = data.toString()
        val lastPathSegment = data.lastPathSegment
        if (lastPathSegment != null && lastPathSegment.endsWith(".yla") && LandscapeInfo.isContentUrl(url)) {
            openLandscape(data)
            return true
        }
        if (!ImageFiles.isImage(type) && !ImageFiles.isImageUri(data)) {
            val scheme = data.scheme
            val contentInfo = if (scheme != null && scheme.startsWith("content")) {
                val info = ContentUrlParser.parse(data.toString())
                if (info == null) {
                    Toast.makeText(activity, Localizer.translate("Landscape load error"), Toast.LENGTH_SHORT).show()
                    return true
                }
                if (!info.isLandscape() && !info.isPhoto()) {
                    Toast.makeText(activity, Localizer.translate("Landscape load error"), Toast.LENGTH_SHORT).show()
                    return true
                }
                info
            } else {
                null
            }
            if (YoServer.isAppUrl(url)) {
                handleAppUrl(url, params)
                return true
            }
            if (contentInfo != null && contentInfo.isPhoto()) {
                openPhoto(data)
                return true
            }
            if (LandscapeServer.isLandscapeCommentoUrl(url)) {
                landscapeCardController.openComments(url)
                return true
            }
            if (LandscapeServer.isLandscapeUrl(url)) {
                val landscapeId = parseLandscapeId(url)
                if (landscapeId != null) {
                    // A landscape URL whose id cannot be parsed is still treated as handled.
                    landscapeCardController.openLandscapeCard(landscapeId)
                }
                return true
            }
            if (LandscapeInfo.isContentUrl(url) || LandscapeInfo.isLocal(url)) {
                openLandscape(data)
            }
            return true
        }
        openPhoto(data)
        return true
    }

    /**
     * When the storage access framework is on and the storage folder is not available, the stored
     * folder is forgotten and a new one is requested. Only an OK answer continues, running a
     * migration first when one is required. Otherwise the open task is queued directly.
     */
    private fun openLandscape(uri: Uri) {
        val landscapeStorage = YoStorage.landscapeStorage
        if (StorageAccess.isSafEnabled() && !landscapeStorage.isStorageDirAvailable()) {
            if (StorageAccess.isSafEnabled() && landscapeStorage.isInitialized()) {
                landscapeStorage.forgetCurrentStorageFolder()
            }
            val request = StorageFolderRequest(this, activityResultController)
            request.onResult.addOnce(object : EventListener<Any?> {
                override fun onEvent(value: Any?) {
                    if (value != StorageFolderRequest.Status.OK) {
                        return
                    }
                    if (LandscapeMigrationTask.isRequired()) {
                        showProgress()
                        val task: Task = LandscapeMigrationTask()
                        task.onFinishSignal.addOnce(object : EventListener<Any?> {
                            override fun onEvent(value: Any?) {
                                hideProgress()
                                runTaskAfterAppReady(createOpenLandscapeTask(uri), true)
                            }
                        })
                        task.start()
                        return
                    }
                    runTaskAfterAppReady(createOpenLandscapeTask(uri), true)
                }
            })
            request.request(StorageRequestReason.SAVE_LANDSCAPE)
            return
        }
        runTaskAfterAppReady(createOpenLandscapeTask(uri), true)
    }

    /**
     * Fails the argument check when a search fragment is already shown. commitNow adds the
     * fragment synchronously, so the listeners attach to a fragment that is already added.
     */
    private fun showLocationSearch(isInitialHomeSearch: Boolean) {
        Logger.logTag("MainFragment", "showLocationSearch: isInitialHomeSearch=%b ", isInitialHomeSearch)
        Checks.checkArgument(childFragmentManager.findFragmentById(R.id.location_search_fragment) == null, "Already shown")
        val fragment = LocationSearchFragment.create(isInitialHomeSearch)
        childFragmentManager.beginTransaction().add(R.id.location_search_fragment, fragment).commitNow()
        attachLocationSearchListeners(fragment)
    }

    /**
     * A file URI that cannot be read triggers the storage permission request, and the photo opens
     * only if the first permission is granted. Any other URI opens directly.
     */
    private fun openPhoto(uri: Uri) {
        if (uri.scheme != null) {
            val scheme = checkNotNull(uri.scheme)
            if (scheme.startsWith("file")) {
                if (!FileAccess.canRead(requireActivity(), uri)) {
                    requestWriteStoragePermission(object : PermissionCallback {
                        override fun onResult(grantResults: IntArray) {
                            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                                return
                            }
                            openPhotoInSkyEraser(uri)
                        }
                    })
                    return
                }
            }
        }
        openPhotoInSkyEraser(uri)
    }

    /**
     * Requires API 29 (Q) and reports an error otherwise.
     */
    private fun requestBackgroundLocationForWallpaper() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            ErrorReporter.report(IllegalStateException("Wallpaper permission asked prior Android Q"))
            return
        }
        showBackgroundLocationGuide(Localizer.translate("YoWindow Wallpaper is not able to display your current location."))
    }

    /**
     * Cancels a guide that is already shown, records when the guide was shown, and keeps the new
     * dialog until its close event.
     */
    private fun showBackgroundLocationGuide(message: String) {
        permissionDialogController?.cancel()
        GeneralOptions.backgroundLocationDisabledGuide.timestamp = TimeUtil.now()
        val dialog = PermissionDialog(permissionUiController, 2)
        permissionDialogController = dialog
        dialog.setMessage(message)
        dialog.onClose.add(permissionDialogCloseListener)
        dialog.show()
    }

    /**
     * Removes the search fragment in both cases; visible only decides whether the exit animation
     * plays. commitAllowingStateLoss allows the removal after the state has been saved.
     */
    private fun setLocationSearchVisible(visible: Boolean) {
        val fragment = locationSearchFragment() ?: return
        val exitAnimation = if (visible) Animations.searchExit else 0
        childFragmentManager.beginTransaction().setCustomAnimations(0, exitAnimation).remove(fragment).commitAllowingStateLoss()
    }

    /**
     * Does nothing while any guide is showing; otherwise shows the new-landscapes guide as forced.
     */
    private fun showNewLandscapesGuide() {
        val guideController = win.guideController
        if (guideController.currentGuide != null) {
            return
        }
        val guide = NewLandscapesGuide(guideController)
        guide.isForced = true
        guideController.show(guide)
    }

    /**
     * Debug-only test hooks. Each is posted to the main handler, several with a 1000 ms delay.
     */
    private fun runTestingActions() {
        val locationManager = App.get().model.locationManager
        if (testingSubscriptions) {
            Logger.verbose = DebugFlags.isDebug
            Host.get().mainHandler.post {
                if (testingSale) {
                    SaleLauncher.open(requireActivity(), false)
                } else {
                    showSubscription(0)
                }
            }
        }
        if (testingWidgets) {
            Host.get().mainHandler.post { requireActivity().finish() }
        }
        if (testLandscapeCard) {
            Host.get().mainHandler.post { testController.testLandscapeCard() }
        }
        if (testingWeatherSettings) {
            Host.get().mainHandler.post { openWeatherSettings() }
        }
        if (testingWithTestController) {
            Host.get().mainHandler.postDelayed({ testController.toggle() }, 1000L)
        }
        if (testingOpenComment) {
            testController.testComments()
        }
        if (testingAlarm) {
            overflowMenuController.openAlarmSettings()
        }
        if (testingRadar) {
            Host.get().mainHandler.postDelayed({ openRadarActivity() }, 1000L)
        }
        if (testingLocationSearch) {
            Host.get().mainHandler.postDelayed({ openLocationSearch() }, 1000L)
        }
        if (testingLandscapeOrganizer) {
            Host.get().mainHandler.postDelayed({ win.openLandscapeOrganizer() }, 1000L)
        }
        if (testingLandscapeOrganizerScroll) {
            Host.get().mainHandler.postDelayed({ testController.testOrganizerScroll() }, 1000L)
        }
        if (testingEditLandscape) {
            Host.get().mainHandler.postDelayed({
                // Opens the organizer for the landscape of the main location's resolved city, with
                // request code 22, whose listener handles the result as a sky eraser result.
                val mainId = checkNotNull(win.model.location.mainId)
                LandscapeOrganizerFragment.open(
                    this,
                    Uri.parse(LocationInfoCollection.get(locationManager.resolveCityId(mainId)).landscapeId),
                    22,
                    Bundle.EMPTY
                )
            }, 1000L)
        }
    }

    /**
     * In-app review needs a Google device or build, and the Play Store as the store.
     */
    private fun isInAppReviewAvailable(): Boolean {
        return (Platform.isGoogleDevice() || Platform.isGoogleBuild()) && YoModel.store == Store.PLAY_STORE
    }

    /**
     * The task queue is touched only on the gl thread, so the add is posted there.
     */
    private fun runTaskAfterAppReady(task: Task, autoStart: Boolean) {
        win.glThread.post(object : UiTask() {
            override fun run() {
                win.stageController.taskQueue.add(task, autoStart)
            }
        })
    }

    private fun onApplicationPause() {
        if (debugLogging) {
            Logger.log("onApplicationPause()")
        }
        win.onAppPause()
    }

    /**
     * The back stack is popped first. The exit ad opens only for a free licence with ads, no
     * trial, exit confirmation on, splash ads not disabled, portrait orientation (1) or a
     * non-Google device, and enough sessions or a debug build; otherwise the activity exits. For
     * example, a free user in portrait with 3 sessions and a minimum of 2 sees the ad.
     */
    private fun exitOrShowExitAd() {
        Threads.main().assertThread()
        if (backStackController.popBack()) {
            return
        }
        val orientation = win.context.resources.configuration.orientation
        val minLaunchCount = YoModel.remoteConfig.getLongParameter("exit_ad_minimal_launch_count")
        val licenseManager = YoModel.licenseManager
        if (licenseManager.isFree() && YoModel.isAdsAvailable() && !licenseManager.isTrial &&
            GeneralOptions.toShowExitConfirmation && !DebugOptions.isSplashAdsDisabled &&
            (orientation == 1 || !Platform.isGoogleDevice()) &&
            (GeneralSettings.getActivitySessionCount() >= minLaunchCount || DebugFlags.isDebug)
        ) {
            exitAdController.openDialog()
            return
        }
        (requireActivity() as MainActivity).exit()
    }

    /**
     * Returns whether the intent was handled; afterAppReady shows the startup guide only when it
     * was not. Actions are checked in a fixed order, and a VIEW intent without data counts as not
     * handled.
     */
    private fun afterAppReadyHandleIntent(intent: Intent): Boolean {
        Logger.logTag("MainFragment", "afterAppReadyHandleIntent: %s", intent)
        val action = intent.action
        statisticsController.trackIntent(intent)
        if ("com.trigg.alarmclock.ACTION_VIEW_ALARM" == action) {
            AlarmListActivity.open(requireActivity(), intent.data)
            return true
        }
        if ("yo.activity.ACTION_NEW_LANDSCAPES" == action) {
            showNewLandscapesGuide()
            return true
        }
        if (NotificationIntents.isNotificationIntent(intent)) {
            notificationHandler?.handle(intent)
            return true
        }
        if ("com.trigg.alarmclock.ACTION_ALARM_TRIGGERED".equals(action, ignoreCase = true)) {
            alarmController?.handleIntent(intent)
            return true
        }
        if ("yo.activity.ACTION_WALLPAPER_LOCATION_PERMISSION" == action) {
            requestBackgroundLocationForWallpaper()
            return true
        }
        if ("yo.activity.ACTION_ONGOING_NOTIFICATION_LOCATION_PERMISSION" == action) {
            handleOngoingNotificationLocationPermission()
            return true
        }
        return "android.intent.action.VIEW" == action && intent.data != null && handleViewIntent(intent)
    }

    /**
     * Returned data reloads the locations; the system UI flags are applied again either way.
     */
    private fun onCurrentWeatherSettingsResult(result: ActivityResultController.Result) {
        if (result.data != null) {
            val locationManager = App.get().model.locationManager
            locationManager.invalidate()
            locationManager.apply()
        }
        updateSystemUiFlags()
    }

    /**
     * Starts one 5000 ms delay, after which the notification check runs; a call made while a delay
     * is pending does nothing.
     */
    private fun startValidateOngoingNotificationTask() {
        if (validateNotificationTask != null) {
            return
        }
        if (OngoingNotificationService.isLoggingEnabled) {
            Logger.log("MainFragment.startValidateOngoingNotificationTask()")
        }
        val task: Task = DelayTask(5000L)
        task.onFinishSignal.add(validateOngoingNotificationCallback)
        validateNotificationTask = task
        task.start()
    }

    /**
     * Hides the splash view once SplashHider finishes.
     */
    private fun showSplashView() {
        val view = requireView().findViewById<View>(R.id.splash_view)
        val splashHider = SplashHider(view)
        splashHider.onFinish.addOnce(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                view.visibility = View.GONE
            }
        })
        splashHider.start()
    }

    private fun afterAppReadyExtra() {
    }

    /**
     * Reports a missing provider weather but continues, treating it as a mismatch, so the text
     * says the weather was fixed. Requires a user weather id. With a report count of 0 the message
     * is always thanks; otherwise it is thanks with 50% probability, a request to send more often
     * with 25% and the result text with 25%.
     */
    private fun showWeatherReportResult() {
        val providerWeather = win.model.momentModel.weatherController.getProviderWeather()
        if (providerWeather == null) {
            ErrorReporter.setParam("location.isHome", win.model.momentModel.location.isHome())
            ErrorReporter.report(IllegalStateException("provierWeather is null"))
        }
        val weatherId = checkNotNull(WeatherManager.userWeather.weatherId)
        val descriptionForId = UserWeather.getDescriptionForId(weatherId)
        val resultText = if (providerWeather != null && UserWeather.isIdMatchingWeather(weatherId, providerWeather)) {
            "$descriptionForId" + ". " + Localizer.translate("Confirmed!")
        } else {
            "$descriptionForId" + ". " + Localizer.translate("Fixed!")
        }
        val reportCount = UserWeatherOptions.reportCount
        var message = Localizer.translate("Thank you!")
        if (reportCount != 0L) {
            if (Random.nextDouble() < 0.5) {
                message = if (Random.nextDouble() < 0.5) Localizer.translate("Send weather more often") else resultText
            }
        }
        val text = message
        // Shown on the gl thread, and skipped if the fragment has been destroyed by then.
        win.glThread.launch {
            if (isDestroyed()) {
                return@launch
            }
            val screen = win.stageController.screen
            screen.showMessage(text)
            val animation = screen.createWeatherReportAnimation()
            screen.addChild(animation)
            animation.start()
        }
    }

    /**
     * Clears the open flag, and shows the result only when weather was sent; after destruction the
     * flag is left unchanged.
     */
    private fun onReportWeatherDialogDismiss(dialog: ReportWeatherDialog) {
        if (isDestroyed()) {
            return
        }
        reportWeatherDialogOpen = false
        if (dialog.isWeatherSent) {
            showWeatherReportResult()
        }
    }

    /**
     * Called from onResume when the app is ready and from afterAppReady when not paused. The free
     * edition requires a billing controller and refreshes the ad state, except on one store; a
     * pending notification input is then applied.
     */
    private fun checkBillingAndTasks() {
        if (YoModel.isFree()) {
            if (YoModel.billingController == null) {
                throw IllegalStateException("BillingController is null")
            }
            if (YoModel.store != Store.RUSTORE) {
                val helper = checkNotNull(exitAdHelper)
                helper.refresh(false)
            }
        }
        if (pendingNotificationInfo != null) {
            applyPendingInput()
        }
    }

    /**
     * Wires search events to this fragment. A reset removes the search and, on a later main-loop
     * turn while the fragment is started, shows a new one in the same home-search mode. Also
     * registers request code 20 for the location settings result.
     */
    private fun attachLocationSearchListeners(searchFragment: LocationSearchFragment) {
        searchFragment.onReset.add(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                setLocationSearchVisible(false)
                // Posted so that the asynchronous removal commit can run before showLocationSearch
                // checks that no search fragment remains.
                handler.post {
                    if (isStarted) {
                        showLocationSearch(searchFragment.controller.isInitialHomeSearch())
                    }
                }
            }
        })
        searchFragment.controller.onHide.add(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                // The hide event's value is passed on as the visible flag.
                setLocationSearchVisible(value as Boolean)
            }
        })
        searchFragment.controller.onResult.add(locationSearchResultListener)
        searchFragment.controller.onOpenWindow.add(windowTransitionListener)
        searchFragment.controller.onPermissionRequest.add(permissionDialogListener)
        searchFragment.controller.onOpened.add(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                onSearchOpened()
            }
        })
        searchFragment.controller.onClosed.add(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                onSearchClosed()
            }
        })
        searchFragment.controller.onToast.add(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                val state = value as ToastState
                Toast.makeText(activity, state.text, ToastDuration.toLength(state.duration)).show()
            }
        })
        activityResultController.register(20, locationSettingsResultListener)
    }

    private fun onSearchClosed() {
        if (debugLogging) {
            Logger.log("MainFragment.onSearchClosed()")
        }
        // Closing the search counts as closing a popup, so childWindowCount is decremented
        // directly.
        onAfterNativePopupClosed()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (debugLogging) {
            Logger.log("onWindowFocusChanged(), hasFocus=$hasFocus")
        }
        hasWindowFocus = hasFocus
    }

    /**
     * Opens the current-weather settings as a native window. The one-shot listener reloads the
     * locations when data comes back, and resumes the window when the result arrives after the
     * native window.
     */
    fun openCurrentWeatherSettings() {
        Logger.log("openCurrentWeatherSettings(), before native-window open")
        onBeforeNativeWindowOpen()
        val intent = Intent(activity, CurrentWeatherSettingsActivity::class.java)
        activityResultController.onResult.addOnce(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                val result = value as ActivityResultController.Result
                onCurrentWeatherSettingsResult(result)
                val isAfterNativeWindow = result.args[0] as Boolean
                Logger.log("openCurrentWeatherSettings(), isAfterNativeWindow=$isAfterNativeWindow")
                if (isAfterNativeWindow) {
                    onAfterNativeActivityClosed()
                }
            }
        })
        activityResultController.start(this, intent)
    }

    fun showSubscription(source: Int) {
        openSubscriptionActivity(source)
    }

    /**
     * The close listener removes itself on the first close, so repeated openHelp calls do not
     * stack listeners.
     */
    fun openHelp() {
        helpController.onClose.add(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                helpController.onClose.remove(this)
                onAfterNativePopupClosed()
            }
        })
        Logger.log("openHelp(), before native-window open")
        onBeforeNativeWindowOpen()
        helpController.open()
    }

    /**
     * Immersive when edge-to-edge is on and the HUD is hidden.
     */
    fun isImmersiveLayout(): Boolean {
        return isEdgeToEdge() && !UiOptions.hud.isVisible()
    }

    /**
     * Ignored while a search is shown. Without a fixed home, the search opens as the initial home
     * search.
     */
    fun openLocationSearch(isInitialHomeSearch: Boolean = false) {
        if (locationSearchFragment() != null) {
            Logger.debug("MainFragment", "openLocationSearch: already openned")
            return
        }
        showLocationSearch(App.get().model.locationManager.fixedHomeId == null || isInitialHomeSearch)
    }

    fun isEdgeToEdge(): Boolean {
        return EdgeToEdge.isEnabled(requireContext())
    }

    /**
     * Request code 19 is handled by settingsResultListener.
     */
    fun openOptionsActivity() {
        if (debugLogging) {
            Logger.log("MainFragment.openOptionsActivity()")
        }
        onBeforeNativeWindowOpen()
        val intent = Intent(activity, SettingsActivity::class.java)
        intent.flags = intent.flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
        activityResultController.startForResult(19, this, intent)
    }

    /**
     * Request code 22 is handled by skyEraserResultListener, and param_remove_source false asks to
     * keep the source.
     */
    fun openPhotoInSkyEraser(uri: Uri?) {
        Logger.log("openPhotoInSkyEraser(), before native-window open")
        onBeforeNativeWindowOpen()
        val intent = Intent(activity, SkyEraserActivity::class.java)
        intent.action = "yo.skyeraser.activity.ACTION_OPEN_NEW_PHOTO"
        intent.data = uri
        intent.putExtra("param_remove_source", false)
        activityResultController.startForResult(22, this, intent)
    }

    /**
     * Throws until afterAppReady sets the value; main thread only.
     */
    fun getLocationInfo(): LocationInfo {
        Threads.main().assertThread()
        return checkNotNull(this.locationInfo)
    }

    fun getLastPauseTimestamp(): Long {
        return this.lastPauseTimestamp
    }

    /**
     * Uses the geo location's coordinates when the main location is the geo location. Otherwise,
     * or when those coordinates are NaN, it uses the earth position of locationInfo, so a fixed
     * city takes locationInfo's coordinates.
     */
    fun openRadarActivity() {
        Logger.log("openRadarActivity(), before native-window open")
        onBeforeNativeWindowOpen()
        GeneralOptions.markFeatureSeen("radar")
        GeneralOptions.radarLastUseTimestamp = TimeUtil.now()
        val location = win.model.location
        val locationManager = location.locationManager
        var latitude: Double
        var longitude: Double
        if (location.isMainGeoLocation()) {
            val geoLocationInfo = locationManager.geoLocationInfo
            latitude = geoLocationInfo.latitude
            longitude = geoLocationInfo.longitude
        } else {
            latitude = Double.NaN
            longitude = Double.NaN
        }
        if (latitude.isNaN()) {
            val earthPosition = getLocationInfo().earthPosition
            latitude = earthPosition.latitude
            longitude = earthPosition.longitude
        }
        // Requires main location info to exist.
        checkNotNull(win.model.location.mainInfo)
        val intent = Intent(context, RadarActivity::class.java)
        intent.putExtras(RadarParams.create(latitude, longitude, location.mainResolvedId))
        intent.flags = intent.flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
        activityResultController.onResult.addOnce(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                val result = value as ActivityResultController.Result
                val isAfterNativeWindow = result.args[0] as Boolean
                Logger.log("onRadarClose, isAfterNativeWindow=$isAfterNativeWindow")
                if (isAfterNativeWindow) {
                    onAfterNativeActivityClosed()
                }
            }
        })
        activityResultController.start(this, intent)
    }

    /**
     * Opening the dialog while one is already showing only logs a warning.
     */
    fun openReportWeatherDialog() {
        if (reportWeatherDialogOpen) {
            Logger.warn("ReportWeatherDialog is already open")
            return
        }
        reportWeatherDialogOpen = true
        val dialog = ReportWeatherDialog()
        dialog.onDismissListener = DialogInterface.OnDismissListener { onReportWeatherDialogDismiss(dialog) }
        dialog.show(parentFragmentManager, "send_weather_dialog")
    }

    fun openWallpaperSelection() {
        openLiveWallpaper()
    }

    fun openWeatherSettings() {
        Logger.log("openWeatherSettings(), before native-window open")
        onBeforeNativeWindowOpen()
        val intent = Intent(activity, WeatherSettingsActivity::class.java)
        activityResultController.onResult.addOnce(object : EventListener<Any?> {
            override fun onEvent(value: Any?) {
                val result = value as ActivityResultController.Result
                onWeatherSettingsResult(result)
                val isAfterNativeWindow = result.args[0] as Boolean
                Logger.log("after weather settings, isAfterNativeWindow=$isAfterNativeWindow")
                if (isAfterNativeWindow) {
                    onAfterNativeActivityClosed()
                }
            }
        })
        activityResultController.start(this, intent)
    }

    /**
     * Uses the in-app review flow when the remote flag allows it and the device qualifies;
     * otherwise it opens the store rate page.
     */
    fun rateApp() {
        if (YoModel.remoteConfig.getBoolean("in_app_reviews") && isInAppReviewAvailable()) {
            appReviewService.requestReview(requireActivity())
            return
        }
        YoModelHelper.openStoreRatePage(requireActivity())
    }

    fun requestWriteStoragePermission(callback: PermissionCallback) {
        // Request code 3 is used for storage permission; requestPermissions uses 2.
        permissionUiController.requestPermissions(3, arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"), callback)
    }

    fun setLocationInfo(value: LocationInfo) {
        Threads.main().assertThread()
        this.locationInfo = value
    }

    fun share() {
        shareController.share()
    }

    fun showProgress() {
        progressView.visibility = View.VISIBLE
        progressView.setText(Localizer.translate("Please wait..."))
    }

    fun hideProgress() {
        progressView.visibility = View.GONE
    }

    fun isAppReady(): Boolean {
        return myIsAppReady
    }

    /**
     * Kiosk mode is checked before demo mode. The exit is posted to the gl thread, and true means
     * a mode exit was scheduled.
     */
    fun exitSpecialMode(): Boolean {
        if (DebugFlags.isKiosk) {
            win.glThread.post(object : UiTask() {
                override fun run() {
                    win.kioskMode.exit()
                }
            })
            return true
        }
        if (DebugFlags.isDemo) {
            win.glThread.post(object : UiTask() {
                override fun run() {
                    win.demoMode.exit()
                }
            })
            return true
        }
        return false
    }

    /**
     * Does not decrement childWindowCount itself; it sets isChildWindowClosing, which the next
     * onResume consumes. Throws when the gl thread is not ready.
     */
    fun onAfterNativeActivityClosed() {
        Logger.log("onAfterNativeActivityClosed()")
        if (!win.isGlThreadReady()) {
            throw RuntimeException("gl thread is not ready")
        }
        isChildWindowClosing = true
        win.resumeAfterChildWindow()
    }

    /**
     * Before the app is ready, only the latest result is kept, with a warning when one is
     * overwritten; afterAppReady replays it with isAfterNativeWindow set to false.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (debugLogging) {
            Logger.log("MainFragment.onActivityResult(), requestCode=$requestCode")
        }
        if (isAppReady()) {
            handleActivityResult(requestCode, resultCode, data, true)
            return
        }
        if (pendingActivityResult != null) {
            Logger.warn("MainFragment.onActivityResult(), myAppReadyActivityResult is not null, overwritten")
        }
        pendingActivityResult = PendingActivityResult(requestCode, resultCode, data)
    }

    /**
     * Takes the root width before the new layout and waits for a global layout with a different
     * width. It then removes the listener, applies the UI flags again and dispatches
     * onLayoutChange; a layout with the same width keeps the listener waiting.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        val orientation = newConfig.orientation
        super.onConfigurationChanged(newConfig)
        if (lastOrientation != orientation) {
            lastOrientation = orientation
            val viewTreeObserver = requireView().viewTreeObserver
            val width = requireView().width
            // wait until the layout reflects the new orientation
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (requireView().width != width) {
                        requireView().viewTreeObserver.removeOnGlobalLayoutListener(this)
                        updateSystemUiFlags()
                        onLayoutChange.dispatch()
                    }
                }
            })
        }
    }

    /**
     * Copies the activity's paused state, hides a search fragment restored from saved state until
     * the app is ready, and registers the fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.savedInstanceState = savedInstanceState
        isFirstCreate = savedInstanceState == null
        val activity = requireActivity()
        if (activity is MainActivity) {
            setPaused(activity.isPaused())
        }
        if (!isFirstCreate) {
            val searchFragment = locationSearchFragment()
            restoreLocationSearch = searchFragment != null
            if (searchFragment != null) {
                childFragmentManager.beginTransaction().hide(searchFragment).commit()
            }
        }
        FragmentRegistry.register(this)
        appReviewService = App.get().services.appReviewService
    }

    /**
     * Reads the test switches and inflates the root. On a launch or resource error it returns
     * early with only an error dialog, leaving win uninitialized. Otherwise it creates the
     * controllers, registers the result codes, handles the first intent, builds MainScreen and
     * starts its load task; readiness arrives later through win.onReady.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (debugLogging) {
            Logger.log("MainFragment.onCreate(), action=" + requireActivity().intent.action)
        }
        val intent = requireActivity().intent
        testingWidgets = intent.getBooleanExtra("testing_widgets", false)
        testingSubscriptions = intent.getBooleanExtra("testing_subscriptions", false)
        testingSale = intent.getBooleanExtra("testing_sale", false)
        testLandscapeCard = intent.getBooleanExtra("test_landscape_card", false)
        testingWeatherSettings = intent.getBooleanExtra("testing_weather_settings", false)
        testingWithTestController = intent.getBooleanExtra("testing_with_test_controller", false)
        testingOpenComment = intent.getBooleanExtra("testing_open_comment", false)
        testingAlarm = intent.getBooleanExtra("testing_alarm", false)
        testingRadar = intent.getBooleanExtra("testing_radar", false)
        testingLocationSearch = intent.getBooleanExtra("testing_location_search", false)
        testingLandscapeOrganizer = intent.getBooleanExtra("testing_landscape_organizer", false)
        testingLandscapeOrganizerScroll = intent.getBooleanExtra("testing_landscape_organizer_scroll", false)
        testingEditLandscape = intent.getBooleanExtra("testing_edit_landscape", false)
        val startTime = System.currentTimeMillis()
        val root = inflater.inflate(R.layout.mobile_root_fragment, container, false)
        DeviceProfile.update(false)
        requireActivity().window.setBackgroundDrawable(null)
        val launchError = App.get().launchError
        if (launchError != null) {
            showLaunchErrorDialog(launchError)
            return root
        }
        if (Host.isRsLibLoadError) {
            ResourceErrorDialog.create(requireActivity(), "rslib").show()
            ErrorReporter.report(RuntimeException("Rslib load error reported"))
            return root
        }
        val missingResource = Host.missingResource
        if (missingResource != null) {
            ResourceErrorDialog.create(requireActivity(), missingResource).show()
            ErrorReporter.report(RuntimeException("Resource NOT found dialog shown"))
            return root
        }
        createCount++
        if (createCount > 1) {
            Logger.warn("MainFragment.onCreate() called more than 1 time, count=$createCount")
        }
        progressView = root.findViewById<View>(R.id.progress_view) as ProgressView
        helpController = HelpController(this)
        if (YoModel.store != Store.HUAWEI) {
            // Notification handling and app indexing are skipped on one store.
            notificationHandler = NotificationHandler(this)
        }
        overflowMenuController = OverflowMenuController(this)
        shareController = ShareController(this)
        fiveStarDialogController = FiveStarDialogController(this)
        if (YoModel.store != Store.HUAWEI) {
            appIndexer = AppIndexer(this)
        }
        if (YoModel.isAlarmClockSupported()) {
            alarmController = AlarmController(this)
        }
        statisticsController = AnalyticsTracker(this)
        exitAdController = ExitAdController(this)
        testController = TestController(this)
        permissionUiController = PermissionUiController(this)
        activityResultController = ActivityResultController()
        // Request codes: 19 for settings, 21 for location properties, 22 for sky eraser results,
        // and 23 with two listeners that both resume the window.
        activityResultController.register(19, settingsResultListener)
        activityResultController.register(21, locationPropertiesResultListener)
        activityResultController.register(22, skyEraserResultListener)
        activityResultController.register(23, photoResultListener)
        activityResultController.register(23, nativeClosedListener)
        // The rating controller exists for certain stores or in any non-debug build.
        if (YoModel.store == Store.HUAWEI || YoModel.isRustore() || !DebugFlags.isDebug) {
            ratingController = RatingController(this)
        }
        landscapeOrganizerController = LandscapeOrganizerController(this)
        landscapeCardController = LandscapeCardController(landscapeOrganizerController)
        landscapeCardController.attach(landscapeOrganizerController)
        if (savedInstanceState != null) {
            landscapeOrganizerController.restoreState()
        }
        val mainContentLayout = root.findViewById<View>(R.id.main_content) as RelativeLayout
        this.mainContentLayout = mainContentLayout
        if (isFirstCreate) {
            handleIntent(intent)
        }
        // A parse error shows a toast; the input is still handed to win.
        val input = LandscapeInput()
        try {
            input.parse(intent)
        } catch (e: YoActivityInputException) {
            Toast.makeText(activity, Localizer.translate("Landscape load error"), Toast.LENGTH_SHORT).show()
        }
        win = MainScreen(this, root)
        win.attach(mainContentLayout)
        win.input = input
        win.onFirstFrame.add(splashListener)
        win.onReady.add(myAppReadyListener)
        win.handleIntent(intent)
        win.setup()
        // Throws if win provides no load task.
        checkNotNull(win.createLoadTask()).start()
        val activity = requireActivity()
        if (activity is MainActivity) {
            activity.onWindowEvent.add(weatherSettingsListener)
        }
        lastOrientation = requireContext().resources.configuration.orientation
        activity.volumeControlStream = AudioManager.STREAM_MUSIC
        // The hide-system-ui timer fires after 5000 ms; touches restart it through
        // touchListener.
        hideSystemUiTimer = Timer(5000L, 1)
        hideSystemUiTimer.onTick.add(systemUiTimerListener)
        backStackController = BackStackController(win)
        // The landscape from the launch input becomes the first back-stack entry.
        input.landscapeId?.let { backStackController.push(it) }
        if (EdgeToEdge.isEnabled(requireContext())) {
            // Insets are tracked only when edge-to-edge is enabled.
            ViewCompat.setOnApplyWindowInsetsListener(root) { _: View, windowInsets: WindowInsetsCompat ->
                this@MainFragment.windowInsets = windowInsets
                applyWindowInsets()
                windowInsets
            }
        }
        val dt = System.currentTimeMillis() - startTime
        if (debugLogging) Logger.log("MainFragment.onCreateView(), ms=$dt")
        return root
    }

    /**
     * Releases the lock-screen display before marking the fragment destroyed.
     */
    override fun onDestroy() {
        val activity = requireActivity()
        if (activity is MainActivity) {
            if (activity.isShowingOverLockScreen()) {
                activity.clearShowOverLockScreen()
            }
        }
        setDestroyed(true)
        if (debugLogging) {
            Logger.log("MainFragment.onDestroy()")
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Marks the fragment destroyed first, so posted tasks that check isDestroyed stop. Without
        // a window, only super runs. The FPS view and the options listener are released only when
        // the app is ready. The gl-side listeners are removed only when subscribed, after the gl
        // thread is disposed.
        setDestroyed(true)
        if (!::win.isInitialized) return super.onDestroyView()
        if (debugLogging) {
            Logger.log("MainFragment.onDestroyView()")
        }
        win.onFirstFrame.remove(splashListener)
        win.onReady.remove(myAppReadyListener)
        GeneralSettings.setAppDestroyTimestamp(TimeUtil.now())
        helpController.dispose()
        notificationHandler?.dispose()
        notificationHandler = null
        win.guideController.dispose()
        tutorialController?.dispose()
        tutorialController = null
        hideSystemUiTimer.onTick.remove(systemUiTimerListener)
        overflowMenuController.dispose()
        shareController.dispose()
        fiveStarDialogController.dispose()
        appIndexer?.dispose()
        appIndexer = null
        alarmController?.dispose()
        permissionUiController.dispose()
        activityResultController.dispose()
        statisticsController.dispose()
        if (isAppReady()) {
            fpsViewController.dispose()
        }
        exitAdController.dispose()
        exitAdHelper?.dispose()
        exitAdHelper = null
        ratingController?.dispose()
        ratingController = null
        if (isAppReady()) {
            YoModel.options.onChange.remove(windowFlagsListener)
        }
        if (DebugFlags.isDebug) {
            val fileTask = FileTaskTracker.getTask()
            fileTask.onStartSignal.remove(onFileTaskStartListener)
            fileTask.onFinishSignal.remove(onFileTaskFinishListener)
        }
        val activity = requireActivity()
        if (activity is MainActivity) {
            activity.onWindowEvent.remove(weatherSettingsListener)
        }
        if (win.isGlThreadReady()) {
            val stageController = win.stageController
            val surfaceView = stageController.surfaceView
            val mainContentLayout = requireView().findViewById<View>(R.id.main_content) as RelativeLayout
            surfaceView.onTouch.remove(touchListener)
            surfaceView.setOnKeyListener(null)
            mainContentLayout.removeView(surfaceView)
            if (isSubscribed) {
                // The gl thread is disposed before the location listener is removed, and the final
                // main info is copied into locationInfo.
                win.glThread.dispose(true)
                val location = win.model.location
                setLocationInfo(checkNotNull(location.mainInfo))
                location.onChange.remove(locationDeltaListener)
                stageController.screen.ui.keyHandler.onBack.remove(backPressListener)
            }
        }
        win.dispose()
        myAppReadyTask?.let {
            if (it.isRunning) {
                it.cancel()
            }
            myAppReadyTask = null
        }
        cancelValidateOngoingNotificationTask()
        backStackController.dispose()
        landscapeOrganizerController.dispose()
        super.onDestroyView()
    }

    /**
     * Called as soon as the root window loses visibility/appearence. Before onStop().
     */
    override fun onPause() {
        // Marks the fragment paused and not post-resumed, even without a window. When ready, the
        // app pause goes to win only while no native window is open, and the HTTP cache is
        // flushed.
        super.onPause()
        if (debugLogging) {
            Logger.log("MainFragment.onPause()")
        }
        setPaused(true)
        isPostResumed = false
        if (!::win.isInitialized) {
            return
        }
        win.pause()
        if (!isAppReady()) {
            return
        }
        alarmController?.onPause()
        if (childWindowCount == 0) {
            onApplicationPause()
        }
        clearHttpResponseCache()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Results for request codes this fragment did not issue are ignored.
        if (!permissionUiController.isOwnRequest(requestCode)) {
            // permission request does not belong to this fragment
            return
        }
        permissionUiController.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Called as soon as there is a root window in the Activity and it is visible on the screen
     */
    override fun onResume() {
        // When a native window returns, onAfterNativeActivityClosed has set the flag; with a count
        // of 1, the app resume is skipped and the count then drops to 0. A plain resume with a
        // count of 0 calls onAppResume. When ready, billing and pending input are checked.
        if (debugLogging) {
            Logger.log("MainFragment.onResume(), childWindowCount=$childWindowCount, isChildWindowClosing=$isChildWindowClosing")
        }
        super.onResume()
        setPaused(false)
        // After a launch or resource error there is no window, only the error dialog.
        if (!::win.isInitialized) return
        if (childWindowCount == 0) {
            win.onAppResume()
        }
        if (isChildWindowClosing) {
            isChildWindowClosing = false
            childWindowCount--
        }
        updateSystemUiFlags()
        if (!::win.isInitialized) {
            return
        }
        win.resume()
        if (isAppReady()) {
            checkBillingAndTasks()
        }
        if (pendingShare) {
            pendingShare = false
            shareController.share()
        }
        ratingController?.onResume()
    }

    /**
     * Subscribes to alarm starts, marks the fragment started and counts sessions, then runs the
     * ready-only start when the app is ready. The radar load is handed to App.get().onReady and
     * runs only if the remote flag asks for it.
     */
    override fun onStart() {
        if (YoModel.isAlarmClockSupported()) {
            val alarmNotifier = App.get().alarmNotifier
            alarmNotifier.onAlarmStarted.add(alarmStartedListener)
            alarmNotifier.isMainWindowVisible = true
        }
        val startTime = System.currentTimeMillis()
        super.onStart()
        isStarted = true
        updateSessionCount()
        if (isAppReady()) {
            onStartAfterAppReady()
        }
        if (!::win.isInitialized) return
        win.start()
        RuConfigDownloadWorker.enqueue()
        App.get().onReady(object : UiTask() {
            override fun run() {
                if (isDestroyed()) {
                    return
                }
                if (YoModel.remoteConfig.getBoolean("radar_load_caps_on_main_window_open")) {
                    YoModel.radar.load()
                }
            }
        })
        val dt = System.currentTimeMillis() - startTime
        if (debugLogging) Logger.log("MainFragment.onStart(), ms=$dt")
    }

    override fun onStop() {
        // The stop timestamp feeds updateSessionCount at the next start. A pending alarm is
        // dropped and alarm listening stops.
        GeneralSettings.setActivityStopTimestamp(TimeUtil.now())
        if (YoModel.isAlarmClockSupported()) {
            val alarmNotifier = App.get().alarmNotifier
            alarmNotifier.isMainWindowVisible = false
            alarmNotifier.onAlarmStarted.remove(alarmStartedListener)
        }
        pendingAlarmInstance = null
        if (debugLogging) {
            Logger.log("MainFragment.onStop()")
        }
        isStarted = false
        if (isAppReady()) {
            onStopAfterAppReady()
        }
        if (::win.isInitialized) {
            win.stop()
        }
        alarmController?.onStop()
        super.onStop()
    }

    /**
     * Called when view tree is built. Called before onResume()
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts the 5-second ongoing-notification check.
        startValidateOngoingNotificationTask()
    }

    /**
     * Popups do not pass through onResume, so the count is decremented here directly. Throws when
     * the gl thread is not ready.
     */
    fun onAfterNativePopupClosed() {
        Logger.log("onAfterNativePopupClosed()")
        if (!win.isGlThreadReady()) {
            throw RuntimeException("gl thread is not ready")
        }
        childWindowCount--
        win.resumeAfterChildWindow()
    }

    /**
     * Counts the window even before the app is ready; afterAppReady passes a non-zero count on to
     * win. Pauses the window only when the app is ready, and does nothing after destruction.
     */
    fun onBeforeNativeWindowOpen() {
        Logger.log("onBeforeNativeWindowOpen()")
        if (isDestroyed()) {
            return
        }
        childWindowCount++
        if (!isAppReady()) {
            return
        }
        win.pauseForChildWindow()
    }

    /**
     * Requires a search fragment. Passes the result to its controller, records a location id in
     * the back stack and refreshes the weather.
     */
    fun handleLocationSearchResult(result: LocationSearchResult) {
        val fragment = checkNotNull(locationSearchFragment())
        fragment.controller.handleResult(result)
        val locationId = result.locationId
        val isSelected = result.isSelected
        if (locationId != null) {
            backStackController.pushLocation(locationId, isSelected)
        }
        win.updateWeather()
    }

    /**
     * On one device family, only the immersive flag is added to the decor view. Otherwise insets
     * are applied, and kiosk mode hides the system bars, which can be shown again by swiping. In
     * all other cases the immersive layout gives sticky fullscreen, immersive mode replaces that
     * with flags that also hide navigation, and forced fullscreen adds IMMERSIVE.
     */
    fun updateSystemUiFlags() {
        val window = requireActivity().window
        if (YoModel.isSberDevice()) {
            val decorView = window.decorView
            decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_IMMERSIVE
            return
        }
        applyWindowInsets()
        Threads.main().assertThread()
        if (DebugFlags.isKiosk) {
            val controller = WindowInsetsControllerCompat(window, mainContentLayout)
            controller.hide(WindowInsetsCompat.Type.systemBars())
            // Configure the behavior of the hidden system bars
            controller.setSystemBarsBehavior(
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            )
            return
        }
        var uiFlags = if (isImmersiveLayout()) (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN) else 0
        if (GeneralOptions.isImmersiveMode) {
            uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
        if (YoModel.toForceFullScreenActivities) {
            uiFlags = uiFlags or View.SYSTEM_UI_FLAG_IMMERSIVE
        }
        mainContentLayout.systemUiVisibility = uiFlags
    }

    /**
     * Returns false before the app is ready. Otherwise the handlers are tried in order: alarm,
     * test fragment, search, organizer fragment, organizer controller, then the window.
     */
    override fun onBackPressed(): Boolean {
        if (debugLogging) {
            Logger.log("MainFragment.onBackPressed()")
        }
        if (!isAppReady()) {
            return false
        }
        if (alarmController?.onBackPressed() == true) {
            return true
        }
        val testFragment = childFragmentManager.findFragmentById(R.id.test_fragment_container)
        if (testFragment != null && testFragment.isVisible) {
            testController.toggle()
            return true
        }
        val searchFragment = childFragmentManager.findFragmentById(R.id.location_search_fragment) as LocationSearchFragment?
        if (searchFragment != null && searchFragment.handleBackPressed()) {
            return true
        }
        val fragmentManager = childFragmentManager
        val organizerFragment = fragmentManager.findFragmentById(R.id.landscape_organizer_container)
        if (organizerFragment is OrganizerFragment) {
            fragmentManager.popBackStack()
            return true
        }
        if (landscapeOrganizerController.onBackPressed()) {
            return true
        }
        // The window answers through a callback. When nothing handled the press, the back stack or
        // exit logic runs, and the method reports true without waiting.
        win.handleBackPress { handled: Boolean ->
            if (!handled) {
                exitOrShowExitAd()
            }
        }
        return true
    }

    /**
     * Runs once when the window becomes ready and is skipped after destruction. It sets the flag,
     * passes on open child windows, records the launch count and starts the ready-only controllers
     * and listeners, then replays the pending intent, activity result and alarm.
     */
    fun afterAppReady() {
        Logger.debug("MainFragment", "afterAppReady")
        if (isDestroyed()) {
            return
        }
        check(!myIsAppReady) { "App already started" }
        myIsAppReady = true
        if (childWindowCount != 0) {
            win.setChildWindowCount(childWindowCount)
        }
        statisticsController.onAppReady()
        afterAppReadyExtra()
        YoAlarmInitReceiver.initialize(activity)
        setLocationInfo(checkNotNull(win.model.location.mainInfo))
        // The launch count is the session count plus one; a session count of 4 gives 5.
        val launchCount = GeneralSettings.getActivitySessionCount() + 1L
        GeneralSettings.setLaunchCount(launchCount)
        Analytics.setUserProperty("launch_count", "" + launchCount)
        fpsViewController = FpsViewController(this)
        fpsViewController.start()
        tutorialController = TutorialController(this)
        hideSystemUiTimer.start()
        exitAdController.start()
        val stageController = win.stageController
        stageController.surfaceView.onTouch.add(touchListener)
        if (AndroidUtil.isLeanback()) {
            stageController.surfaceView.setOnKeyListener(keyListener)
        }
        if (YoModel.isFree()) {
            val helper = FragmentCallbacks(this)
            exitAdHelper = helper
            helper.start()
        }
        if (isStarted) {
            onStartAfterAppReady()
        }
        // A paused fragment reports an app pause when no native window is open; a resumed one
        // checks billing and pending input.
        if (isPaused()) {
            if (childWindowCount == 0) {
                onApplicationPause()
            }
        } else {
            checkBillingAndTasks()
        }
        refreshWindowFlags()
        YoModel.options.onChange.add(windowFlagsListener)
        val intent = pendingIntent
        val isIntentHandled: Boolean
        if (intent != null) {
            isIntentHandled = afterAppReadyHandleIntent(intent)
            pendingIntent = null
        } else {
            isIntentHandled = false
        }
        // The startup guide is shown only when no intent was handled and neither onboarding, kiosk
        // mode nor demo mode is active.
        if (!isIntentHandled && !win.onboarding.isShowing() && !DebugFlags.isKiosk && !DebugFlags.isDemo) {
            win.guideController.showStartupGuide()
        }
        val result = pendingActivityResult
        if (result != null) {
            handleActivityResult(result.requestCode, result.resultCode, result.data, false)
        }
        landscapeOrganizerController.onAppReady()
        testController.onAppReady()
        if (DebugFlags.isDebug) {
            val fileTask = FileTaskTracker.getTask()
            fileTask.onStartSignal.add(onFileTaskStartListener)
            fileTask.onFinishSignal.add(onFileTaskFinishListener)
        }
        val alarmInstance = pendingAlarmInstance
        if (alarmInstance != null) {
            alarmController?.showAlarm(alarmInstance)
            pendingAlarmInstance = null
        }
        if (YoModel.store == Store.HUAWEI) {
            ratingController?.startUpdate(AppUpdateType.FLEXIBLE) { }
        }
        if (DebugFlags.isDebug) {
            runTestingActions()
        }
        fiveStarDialogController.setMinStars(YoModel.remoteConfig.getLongParameter("five_star_trick_min_stars").toInt())
    }

    /**
     * Replaces the activity's intent and stores the parsed input, which the next billing check
     * applies. The intent is handled both here and in win.
     */
    override fun onNewIntent(intent: Intent) {
        val startTime = System.currentTimeMillis()
        if (debugLogging) {
            Logger.log("MainFragment.onNewIntent(), action=" + intent.action)
        }
        requireActivity().intent = intent
        val input = LandscapeInput()
        try {
            input.parse(intent)
        } catch (e: YoActivityInputException) {
            Toast.makeText(activity, Localizer.translate("Landscape load error"), Toast.LENGTH_SHORT).show()
        }
        // Replaces any earlier pending input.
        pendingNotificationInfo = input
        handleIntent(intent)
        win.handleIntent(intent)
        val dt = System.currentTimeMillis() - startTime
        if (debugLogging) {
            Logger.log("MainFragment.onCreateView(), ms=$dt")
        }
    }

    fun requestPermissions(permissions: Array<String>, callback: PermissionCallback) {
        permissionUiController.requestPermissions(2, permissions, callback)
    }

    /**
     * Runs a menu code that arrived before the fragment was post-resumed, then resets the field to
     * -1.
     */
    override fun onPostResume() {
        if (debugLogging) {
            Logger.log("MainFragment.onPostResume()")
        }
        isPostResumed = true
        val code = pendingCodeRequest
        if (code != -1) {
            handleMenuAction(code)
            pendingCodeRequest = -1
        }
    }

    /**
     * Events of running jobs; the rewarded-video window re-dispatches them as its own changes.
     */
    val jobTracker = Signal<Any?>()

    // The latest landscape load started from an import, cancelled when replaced
    var landscapeLoadTask: LandscapeLoadTask? = null

    /**
     * Hides the progress view; NavigationFinishListener calls it before handling its URI.
     */
    fun onTaskFinished() {
        hideProgress()
    }

    private fun handleIntent(intent: Intent, isAfterTask: Boolean) {
        // isAfterTask is only logged.
        Logger.log("handleIntent(), isAfterTask=$isAfterTask")
        handleIntent(intent)
    }

    private fun uriToIntent(uri: Uri): Intent {
        return Intent(Intent.ACTION_VIEW, uri)
    }

    private fun onDelayedStart() {
        // Reached through AliveCheckRunnable once the fragment is known to be alive.
        startValidateOngoingNotificationTask()
    }

    /**
     * The share chooser has returned.
     */
    fun onSharingFinished() {
        onAfterNativeActivityClosed()
    }

    fun getTutorialController(): TutorialController {
        return checkNotNull(tutorialController)
    }

    fun canDeliverResult(): Boolean {
        // True only when the app is ready and the fragment is not paused.
        return isAppReady() && !isPaused()
    }

    fun isActivityDestroyed(): Boolean {
        // A fragment without an activity counts as destroyed.
        return activity?.isDestroyed ?: true
    }
}
