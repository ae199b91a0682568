package app.landscape

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import app.guide.AndroidGuideController
import core.Logger
import engine.DemoMode
import engine.Engine
import engine.InfoController
import engine.KioskMode
import engine.LandscapeModel
import engine.LandscapeView
import engine.Onboarding
import engine.RadarController
import engine.RenderModel
import engine.StageController
import engine.StoreShots
import engine.VideoCapture
import popup.GuideDialogController
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import rs.lib.mp.task.Task
import rs.lib.mp.thread.ThreadController
import runtime.DebugFlags
import runtime.Threads
import ui.StorageFolderRequest
import ui.StorageRequestReason
import window.AndroidWindow
import yo.app.R
import yo.lib.mp.model.WindowModel
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeManifest
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.ui.LandscapeOrganizerResult

/**
 * The main window: the landscape stage with the selected location, its moment and weather.
 * The gl thread, the stage and the model live on the main looper under this host.
 */
class MainScreen(fragment: MainFragment, root: View) : AndroidWindow(fragment.requireActivity(), root, "main") {
    init {
        this.fragment = fragment
    }

    val onFirstFrame = Signal<Any?>()
    val onReady = Signal<Any?>()
    var input: LandscapeInput? = null
    val model = WindowModel()
    lateinit var glThread: ThreadController
        private set
    lateinit var stageController: StageController
        private set
    private val landscapeView = LandscapeView()
    val engine = Engine(LandscapeModel(landscapeView)) { updateWeather() }
    val kioskMode = KioskMode()
    val demoMode = DemoMode()
    val onboarding = Onboarding()
    val infoController = InfoController({ stageController.screen }) { infoText() }
    val radarController = RadarController(this)
    val storeShots = StoreShots()
    val videoCapture = VideoCapture()
    val isVideoCaptureAvailable: Boolean
        get() = DebugFlags.isDevMode
    val guideController = AndroidGuideController(this)
    val guideDialogController = GuideDialogController(this)

    // Plain window state kept for the host's lifecycle
    var isReady = false
        private set
    var isStarted = false
        private set
    var isPaused = false
        private set
    var isAppPaused = false
        private set
    var childWindowCount = 0
        private set
    var insetTop = 0
        private set
    var insetBottom = 0
        private set
    private var container: RelativeLayout? = null
    private val locationListener = EventListener<DeltaEvent> { updateLandscape() }
    private val weatherListener = EventListener<Any?> { updateCaption() }

    fun attach(layout: RelativeLayout) {
        container = layout
    }

    /**
     * A location intent selects its location for this run; a launcher intent clears the window's
     * history.
     */
    fun handleIntent(intent: Intent) {
        val locationId = intent.getStringExtra(NotificationExtras.EXTRA_LOCATION_ID)
        // An unknown location id is ignored: the window keeps its location
        if (locationId != null && LocationInfoCollection.get(model.location.locationManager.resolveCityId(locationId)) != null) {
            model.location.select(locationId)
            return
        }
        if (Intent.ACTION_MAIN == intent.action) {
            clear()
        }
    }

    fun setup() {
        glThread = ThreadController("gl", Looper.getMainLooper())
        stageController = StageController(context)
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        checkNotNull(container).addView(stageController.surfaceView, 0, layoutParams)
        // The window's menu button opens the overflow menu
        val menuButton = ImageButton(context)
        menuButton.id = R.id.menu_button
        menuButton.setImageResource(android.R.drawable.ic_menu_more)
        menuButton.setOnClickListener { (fragment as MainFragment).overflowMenuController.open() }
        val buttonParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_END)
        checkNotNull(container).addView(menuButton, buttonParams)
        model.location.onChange.add(locationListener)
        model.location.weather.onChange.add(weatherListener)
    }

    /**
     * Shows the main location (the location manager's selected one) with the input's moment and
     * landscape, loads its weather, then reports the first frame and readiness on the main thread.
     */
    fun createLoadTask(): Task = object : Task() {
        override fun doStart() {
            glThread.post {
                applyInput()
                updateLandscape()
                val weatherTask = model.loadWeather()
                weatherTask.onFinishSignal.addOnce { done() }
                weatherTask.start()
            }
        }
    }.also { task ->
        task.onFinishSignal.addOnce {
            if (task.isCancelled || isDisposed()) return@addOnce
            Threads.main().post {
                Logger.log("MainScreen", "ready")
                isReady = true
                onFirstFrame.dispatch()
                onReady.dispatch()
            }
        }
    }

    fun isGlThreadReady(): Boolean = ::glThread.isInitialized && !glThread.isDisposed

    /**
     * The moment and landscape the window was started with.
     */
    private fun applyInput() {
        val input = input ?: return
        val moment = model.momentModel.moment
        if (input.localDay != 0L) {
            moment.setLocalDay(input.localDay)
        } else if (input.localTime != 0L) {
            moment.setLocalTime(input.localTime)
        } else if (input.isNow) {
            moment.setNow()
        }
        moment.apply()
        input.landscapeId?.let { selectLandscape(it, true) }
    }

    private fun updateLandscape() {
        val landscapeId = model.location.mainId?.let { YoModel.landscapeManager.resolveLandscapeIdForLocationId(it) }
        landscapeView.info = landscapeId?.let { LandscapeInfoCollection.getOrNull(it) }
        updateCaption()
    }

    private fun updateCaption() {
        if (!::stageController.isInitialized) return
        stageController.screen.caption = infoText()
    }

    private fun infoText(): String {
        val locationName = model.location.mainInfo?.name ?: "?"
        val info = landscapeView.info
        val landscapeName = if (info != null && info.hasManifest) info.manifest.name ?: info.id else info?.id ?: "?"
        val temperature = model.momentModel.weather.temperature
        val temperatureText = if (temperature.isProvided) " ${Math.round(temperature.value)}°" else ""
        return "$locationName$temperatureText\n$landscapeName"
    }

    /**
     * Loads the current weather of the main location.
     */
    fun updateWeather() {
        model.loadWeather().start()
    }

    /**
     * Shows the main location again; forced also reloads its weather.
     */
    override fun refresh(isForced: Boolean) {
        updateLandscape()
        if (isForced) {
            updateWeather()
        }
        super.refresh(isForced)
    }

    /**
     * Something outside changed the window's data (e.g. weather settings).
     */
    fun handleWindowEvent() {
        refresh(true)
    }

    /**
     * Selects the landscape for the main location.
     */
    fun selectLandscape(landscapeId: String, isPersistent: Boolean) {
        Logger.log("MainScreen", "selectLandscape: $landscapeId")
        model.location.mainSelectLandscape(landscapeId, isPersistent)
        updateLandscape()
    }

    /**
     * A landscape that was just made or edited; a selected one is shown at once.
     */
    fun onLandscapeUpdated(landscapeId: String, select: Boolean) {
        // A photo landscape just made on the device is not known yet
        if (LandscapeInfoCollection.getOrNull(landscapeId) == null) {
            LandscapeInfoCollection.put(LandscapeInfo(landscapeId, LandscapeManifest(null, "picture")))
        }
        if (select) {
            selectLandscape(landscapeId, true)
        } else if (landscapeView.info?.id == landscapeId) {
            updateLandscape()
        }
    }

    fun requestLandscapeStorage() {
        val mainFragment = fragment as MainFragment
        StorageFolderRequest(mainFragment, mainFragment.activityResultController).request(StorageRequestReason.SAVE_LANDSCAPE)
    }

    /**
     * Without [onResult] the pick (applied by the organizer) offers its trial when it is a trial landscape.
     */
    fun openLandscapeOrganizer(params: Bundle? = null, onResult: ((LandscapeOrganizerResult) -> Unit)? = null) {
        (fragment as MainFragment).landscapeOrganizerController.openLandscapeOrganizer(params,
            onResult ?: { result -> result.selectedLandscapeId?.let { guideController.showLandscapeTrial(it) } ?: Unit })
    }

    fun openLandscapeCatalog() {
        openLandscapeOrganizer()
    }

    fun renderModel(): RenderModel = RenderModel(landscapeView, stageController.surfaceView)

    fun setInsets(top: Int, bottom: Int) {
        insetTop = top
        insetBottom = bottom
    }

    /**
     * The stage gets the back press first (an open overlay panel closes); the answer comes on
     * the main thread.
     */
    fun handleBackPress(callback: (Boolean) -> Unit) {
        glThread.post {
            val event = Event("back")
            val screen = stageController.screen
            screen.ui.keyHandler.onBack.dispatch(event)
            if (!event.consumed && !screen.overlayPanel.isClosed()) {
                screen.overlayPanel.close()
                event.consumed = true
            }
            Threads.main().post { callback(event.consumed) }
        }
    }

    fun pauseForChildWindow() {
        childWindowCount++
    }

    fun resumeAfterChildWindow() {
        if (childWindowCount > 0) {
            childWindowCount--
        }
    }

    fun setChildWindowCount(count: Int) {
        childWindowCount = count
    }

    fun onAppPause() {
        isAppPaused = true
    }

    fun onAppResume() {
        isAppPaused = false
    }

    fun pause() {
        isPaused = true
    }

    fun resume() {
        isPaused = false
    }

    fun start() {
        isStarted = true
    }

    fun stop() {
        isStarted = false
    }

    override fun dispose() {
        onFirstFrame.removeAll()
        onReady.removeAll()
        if (isGlThreadReady()) {
            glThread.dispose(true)
        }
        model.location.onChange.remove(locationListener)
        model.location.weather.onChange.remove(weatherListener)
        model.dispose()
        super.dispose()
    }
}
