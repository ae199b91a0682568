/*
 * Drives the main screen's overflow popup: open() copies the current window and landscape state
 * into the view model, inflates the popup with its header buttons and item list, and shows it near
 * a top corner. Item taps and header clicks dispatch to fragment, window, purchase or browser
 * actions, and most paths then close the popup through dismissPopup(). The popupWindow field is
 * the shared open state: it is set only after the popup is shown, cleared by dismissPopup(), and
 * checked so that open() refuses a second popup. A listener registered at construction closes the
 * popup on orientation change, and dispose() unregisters it and drops the GL thread handle used
 * for video capture.
 */
package app.landscape

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.Adapter
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.Toast

import androidx.lifecycle.ViewModelProviders

import menu.OverflowMenuViewModel

import rs.lib.mp.event.EventListener
import rs.lib.mp.thread.ThreadController

import analytics.Analytics
import analytics.ErrorReporter

import browser.Browser

import core.Clock
import core.Logger

import haptic.HapticProxy

import locale.Localizer

import purchase.buyUnlimitedStaticUnlock
import purchase.buyUnlimitedSubscriptionOrWeb

import ui.PopupUtil

import timing.TimeUtil

import yo.activity.ConfigurationChangeEvent
import yo.activity.MainActivity
import yo.app.R
import yo.host.ui.alarm.AlarmListActivity
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationId
import yo.lib.mp.model.options.GeneralOptions

/**
 * Shows the overflow popup and runs the chosen menu action. It listens for configuration changes
 * on MainActivity, so dispose() must be called to remove that listener.
 */
class OverflowMenuController(val fragment: MainFragment) : View.OnClickListener {
    /**
     * Non-null only between a successful showAtLocation in open() and the next dismissPopup();
     * open() treats non-null as already open.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * Starts at 0, Android's undefined orientation, so the first configuration event with a real
     * orientation counts as a change and closes any open popup.
     */
    private var lastOrientation = 0
    private val debugMenu = DebugMenu(this)
    private val surpriseMenu = SurpriseMenu(this)
    /**
     * The cast expects every event on the signal to be a ConfigurationChangeEvent; configuration
     * changes that keep the same orientation leave the popup open.
     */
    private val configChangeListener: EventListener<Any?> =
        object : EventListener<Any?> {
            override fun onEvent(event: Any?) {
                handleConfigChange(event as ConfigurationChangeEvent)
            }

            private fun handleConfigChange(event: ConfigurationChangeEvent) {
                if (lastOrientation != event.configuration.orientation) {
                    lastOrientation = event.configuration.orientation
                    if (popupWindow != null) {
                        dismissPopup()
                    }
                }
            }
        }
    /**
     * Refreshed from win.glThread on every open() through updateViewModel(), so video capture
     * start runs on that thread.
     */
    private var videoCaptureHandler: ThreadController? = null
    /**
     * Scoped to the fragment, so every lookup of this class on the same fragment gets the same
     * view model instance.
     */
    val viewModel: OverflowMenuViewModel =
        ViewModelProviders.of(fragment).get(OverflowMenuViewModel::class.java)

    val activity: Activity
        get() = fragment.requireActivity()

    /**
     * The tapped position indexes viewModel.items, so the adapter built in open() must come from
     * that same list. Actions are matched by string across several separate if and when blocks; an
     * action runs in whichever block names it, and an unknown action only dismisses the popup.
     */
    private val itemClickListener: AdapterView.OnItemClickListener =
        AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
            val item = viewModel.items[position]
            if (item.type == 1) {
                // type 1 items take no action
                return@OnItemClickListener
            }
            val action = item.action
            val win = fragment.win
            if (action == "radar") {
                Analytics.logEvent("radar_menu_action", null)
                fragment.win.radarController.open()
            }

            if (action == "store_shots") {
                win.storeShots.open()
            }
            when (action) {
                "video_capture" -> {
                    // If videoCaptureHandler is null, the capture is silently skipped; dispose()
                    // sets it to null.
                    videoCaptureHandler?.post {
                        win.videoCapture.start()
                    }
                }

                "chat" -> openChat()
            }

            when (action) {
                "location_search" -> fragment.openLocationSearch()
                "weather" -> fragment.openWeatherSettings()
                "landscape" -> {
                    val analyticsParams: MutableMap<String, String> = HashMap()
                    analyticsParams["name"] = "menu_open_landscape"
                    Analytics.logEvent("action", analyticsParams)
                    Analytics.logEvent("landscape_menu_action", null)
                    fragment.win.openLandscapeCatalog()
                }

                "report_weather" -> fragment.openReportWeatherDialog()
            }

            if (action == "settings") {
                fragment.openOptionsActivity()
            }

            when (action) {
                "help" -> fragment.openHelp()
                "rate" -> {
                    val analyticsParams: MutableMap<String, String> = HashMap()
                    analyticsParams["name"] = "menu_rate"
                    Analytics.logEvent("action", analyticsParams)
                    // The click time is stored before choosing between the direct rating flow and
                    // the five-star dialog.
                    GeneralOptions.rateClickedGmt = TimeUtil.now()
                    // With the remote flag off, rateApp() runs and the return also skips the
                    // dismissPopup() call at the end of this listener.
                    if (!YoModel.remoteConfig.getBoolean("five_star_trick")) {
                        fragment.rateApp()
                        return@OnItemClickListener
                    }
                    fragment.fiveStarDialogController.show()
                }

                "update_weather" -> updateWeather()
                "share" -> shareApp()
                "wallpaper" -> {
                    val analyticsParams: MutableMap<String, String> = HashMap()
                    analyticsParams["name"] = "menu_open_wallpaper"
                    Analytics.logEvent("action", analyticsParams)
                    fragment.openWallpaperSelection()
                }

                else -> {
                    // This else also receives every action already handled by the earlier blocks;
                    // those match neither check here and do nothing.
                    if (action == "buy_unlimited") {
                        // Sale mode goes straight to the static unlock; otherwise the tapped
                        // item's label, or an empty string when it is null, is logged before the
                        // subscription or web purchase starts.
                        if (YoModel.licenseManager.isSaleMode) {
                            buyUnlimitedStaticUnlock(fragment.requireActivity(), false)
                        } else {
                            val analyticsParams: MutableMap<String, String> = HashMap()
                            val label = item.label()
                            analyticsParams["label"] = label ?: ""
                            Analytics.logEvent("menu_buy_unlimited_click", analyticsParams)
                            buyUnlimitedSubscriptionOrWeb(
                                fragment.requireActivity(),
                                0,
                                22
                            )
                        }
                    } else if (action == "notification") {
                        val uri = YoModel.remoteConfig.getString("overflow_notification_url")
                        // A null remote value skips the action; when no activity can view the URI,
                        // a translated error toast is shown instead of letting the exception
                        // escape.
                        if (uri != null) {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.setData(Uri.parse(uri))
                            try {
                                fragment.requireActivity().startActivity(intent)
                            } catch (e: ActivityNotFoundException) {
                                Toast.makeText(
                                    fragment.requireActivity(),
                                    Localizer.translate("Error"),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }
                }
            }

            if (action == "test") {
                fragment.testController.run()
            }
            if (action == "debug") {
                debugMenu.show()
            }
            // Reached for every action except type 1 items and the rate path that returns early.
            dismissPopup()
        }

    /**
     * Also installed as the popup's dismiss listener in open(), so dismissals by outside touch or
     * back also clear the field and refresh the system UI flags.
     */
    private fun dismissPopup() {
        popupWindow?.dismiss()
        popupWindow = null
        fragment.updateSystemUiFlags()
    }

    /**
     * requireActivity() throws when the fragment is not attached, so the controller must be built
     * while it is; only a MainActivity host gets the listener, matching the check in dispose().
     */
    init {
        val activity = fragment.requireActivity()
        if (activity is MainActivity) {
            activity.configurationChangeSignal.add(configChangeListener)
        }
    }

    /**
     * Resolves the main location to a city id, strips it with LocationId.stripGnOrNull, and maps
     * three specific ids to invite links; any other city, or an id that cannot be resolved, yields
     * null.
     */
    private val chatUrl: String?
        get() {
            var url: String? = null
            val mainResolvedId = fragment.win.model.location.mainResolvedId
            val cityId = LocationId.stripGnOrNull(YoModel.locationManager.resolveCityIdOrNull(mainResolvedId))
            if (cityId == "498817") {
                url = "https://t.me/joinchat/CHAT_INVITE_1"
            } else if (cityId == "524901") {
                url = "https://t.me/joinchat/CHAT_INVITE_2"
            } else if (cityId == "703448") {
                url = "https://t.me/joinchat/CHAT_INVITE_3"
            }
            return url
        }

    private fun openChat() {
        val url = chatUrl
        // A missing link is reported as an error rather than shown to the user.
        if (url == null) {
            ErrorReporter.report(IllegalStateException("chat url is null"))
            return
        }
        Browser.openUrl(url)
    }

    /**
     * Must run before building the adapter because the item list depends on these flags;
     * viewModel.update() comes last so it sees every setter's value. The landscape counts as
     * editable only when its info exists and its manifest type is not "picture".
     */
    private fun updateViewModel() {
        val win = fragment.win
        val model = win.engine.landscapeModel
        val landscape = model.landscapeController.landscape
        val landscapeView = landscape.view
        val landscapeInfo = landscapeView.info
        viewModel.setLandscapeEditable(landscapeInfo != null && landscapeInfo.manifest.type != "picture")
        viewModel.setVideoCaptureAvailable(win.isVideoCaptureAvailable)
        videoCaptureHandler = win.glThread
        viewModel.setRadarAvailable(win.radarController.isAvailable)
        viewModel.setLocationInfo(win.model.location.mainInfo)
        viewModel.setOrientation(fragment.requireActivity().resources.configuration.orientation)
        viewModel.update()
    }

    /**
     * Uses requireActivity(), so it must be called while the fragment is still attached, or the
     * listener stays registered on the activity.
     */
    fun dispose() {
        val activity = fragment.requireActivity()
        if (activity is MainActivity) {
            activity.configurationChangeSignal.remove(configChangeListener)
        }
        videoCaptureHandler = null
    }

    fun openAlarmSettings() {
        Logger.info("OverflowMenuController.onAlarmSettings()")
        AlarmListActivity.start(activity)
    }

    /**
     * Each header button closes the popup before running its action; clicks on any other view are
     * ignored.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.refresh) {
            dismissPopup()
            updateWeather()
        } else if (id == R.id.alarm) {
            dismissPopup()
            openAlarmSettings()
        } else if (id == R.id.surprise) {
            dismissPopup()
            surpriseMenu.show()
        }
    }

    private fun shareApp() {
        val analyticsParams: MutableMap<String, String> = HashMap()
        analyticsParams["name"] = "menu_share"
        Analytics.logEvent("action", analyticsParams)
        fragment.share()
    }

    private fun updateWeather() {
        Logger.info("OverflowMenuController.onUpdateWeather()")
        val analyticsParams: MutableMap<String, String> = HashMap()
        analyticsParams["name"] = "menu_update_weather"
        Analytics.logEvent("action", analyticsParams)
        fragment.win.engine.updateWeather()
    }

    fun open() {
        Logger.info("OverflowMenuController.open()")
        // Runs before the already-open check, so even a refused call refreshes the model and the
        // GL thread handle.
        updateViewModel()
        if (popupWindow != null) {
            ErrorReporter.report(IllegalStateException("Popup menu is already open"))
            return
        }
        Clock.getInstance().tick()
        val layoutInflater = fragment.layoutInflater
        // Inflated without a parent, so the layout is sized only by the popup window.
        val popup = layoutInflater.inflate(R.layout.overflow_menu_layout, null)
        val refreshButton = popup.findViewById<View>(R.id.refresh)
        refreshButton.setOnClickListener(this)
        val alarmButton = popup.findViewById<View>(R.id.alarm)
        // The alarm button is hidden and takes no space when alarm clocks are unsupported.
        alarmButton.visibility = if (YoModel.isAlarmClockSupported()) View.VISIBLE else View.GONE
        alarmButton.setOnClickListener(this)
        popup.findViewById<View>(R.id.surprise).setOnClickListener(this)
        val listView = popup.findViewById<ListView>(R.id.overflow_menu_list)
        val adapter = MenuAdapter(activity, viewModel.items)
        listView.adapter = adapter
        listView.onItemClickListener = itemClickListener
        val maxWidth = measureMaxItemWidth(fragment.requireActivity(), adapter)
        // The list is widened 5% past its widest item; for example, a widest item of 400 px gives
        // a 420 px list.
        listView.layoutParams.width = (maxWidth * 1.05f).toInt()
        val popupWindow = PopupWindow(fragment.activity)
        popupWindow.contentView = popup
        popupWindow.width = 500
        popupWindow.height = 500
        popupWindow.isFocusable = true
        popupWindow.setBackgroundDrawable(fragment.requireActivity().resources.getDrawable(
            R.drawable.overflow_rect))
        popupWindow.isOutsideTouchable = true
        PopupUtil.setElevation(popupWindow, 8f)
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        // Routes every dismissal through dismissPopup() so the open state is cleared.
        popupWindow.setOnDismissListener { dismissPopup() }
        val parentView = fragment.requireActivity().findViewById<View>(R.id.main_content)
        // Offset in pixels scaled by the stage's view scale and truncated; a scale of 2.5 gives 10
        // px from the top and from the side edge.
        val fingerHeight =
            (fragment.win.stageController.screen.renderer.stage.viewScale * 4).toInt()
        popupWindow.animationStyle = R.style.PopupAnimation
        try {
            // Anchors at the top right, or the top left in right-to-left locales, where the offset
            // is measured from that edge.
            val gravity = Gravity.TOP or if (Localizer.isRtl) Gravity.LEFT else Gravity.RIGHT
            popupWindow.showAtLocation(parentView, gravity, fingerHeight, fingerHeight)
        } catch (e: Exception) {
            Logger.error(e)
            // Not stored, so a later open() can try again.
            return
        }
        // Stored only after showing succeeds, so the open check never sees a popup that failed to
        // appear.
        this.popupWindow = popupWindow
        HapticProxy.perform()
    }

    companion object {
        // Width of the widest item view produced by the adapter
        fun measureMaxItemWidth(context: Context, adapter: Adapter): Int {
            // Measures every item with an unspecified spec, so each reports its natural width; the
            // previous view is passed back as the convert view, and the FrameLayout only serves as
            // parent for inflation. An empty adapter returns 0.
            var maxWidth = 0
            val container = FrameLayout(context)
            var view: View? = null
            for (i in 0 until adapter.count) {
                view = adapter.getView(i, view, container)
                view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
                val width = view.measuredWidth
                if (width > maxWidth) {
                    maxWidth = width
                }
            }
            return maxWidth
        }
    }
}
