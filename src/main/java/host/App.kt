/*
 * The Application subclass stores itself in a static field, initializes YoModel in onCreate and
 * holds small app-wide helpers: the review service, alarm state, screen tracking, the
 * ongoing-notification controller and two test notification posters. When model initialization
 * throws, the exception is kept in launchError and serviceController stays null, so callers must
 * check both.
 */
package host

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import core.AppReviewService
import core.Logger
import rs.lib.mp.event.Signal
import runtime.Threads
import runtime.UiTask
import yo.app.R
import yo.lib.mp.model.YoModel

/**
 * The application: loads the model at start and holds the app-wide services.
 */
class App : Application() {
    val model: YoModel
        get() = YoModel
    val context: Context
        get() = this
    lateinit var services: Services
        private set
    val alarmNotifier = AlarmNotifier()
    val tracking = Tracking()
    var launchError: Exception? = null
    var isOngoingLocationGuidePending = false
    var serviceController: ServiceController? = null
        private set
    private val rainController = TestNotificationController(1, "Rain is coming")
    private val temperatureLeapController = TestNotificationController(2, "Temperature changes sharply")

    override fun onCreate() {
        super.onCreate()
        // Set first, so App.get() already returns this app while YoModel.init and everything after
        // it run.
        instance = this
        services = Services()
        try {
            YoModel.init(this)
            // Created only after the model loaded; it stays null when init failed.
            serviceController = ServiceController()
        } catch (e: Exception) {
            Logger.error(e)
            // The exception is kept instead of rethrown, so the process keeps running and later
            // code can report it.
            launchError = e
        }
    }

    /**
     * The model is loaded in onCreate, so the task runs on the next main-thread turn.
     */
    fun onReady(task: UiTask) {
        // Posted, not run directly, so the task runs only after the main thread's current work.
        Threads.main().post(task)
    }

    fun getRainController(): TestNotificationController = rainController

    fun getTemperatureLeapController(): TestNotificationController = temperatureLeapController

    class Services {
        val appReviewService = AppReviewService()
    }

    class AlarmNotifier {
        val onAlarmStarted = Signal<Any?>()
        var isMainWindowVisible = false
    }

    class Tracking {
        private val screenTracker = ScreenTracker()

        fun getScreenTracker(): ScreenTracker = screenTracker
    }

    class ScreenTracker {
        var currentScreen: String? = null
            private set

        fun setCurrentScreen(activity: android.app.Activity, name: String?) {
            currentScreen = name
        }
    }

    /**
     * Keeps the ongoing notification in step with the options.
     */
    inner class ServiceController {
        fun update() {
            Logger.log("ServiceController.update()")
            // OngoingNotification.update decides on its own whether to show or remove the
            // notification.
            ongoing.OngoingNotification.update(this@App)
        }
    }

    /**
     * Posts the sample notification of one weather alert kind.
     */
    inner class TestNotificationController(private val id: Int, private val text: String) {
        fun showTestNotification() {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels exist only from Android O on; creating the "alerts" channel again on a
                // later call does not make a second one.
                manager.createNotificationChannel(NotificationChannel("alerts", "Alerts", NotificationManager.IMPORTANCE_DEFAULT))
            }
            val notification = NotificationCompat.Builder(this@App, "alerts")
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(text)
                .build()
            // Posting under the id given at construction (1 for rain, 2 for temperature leap)
            // replaces the notification last posted with that id.
            manager.notify(id, notification)
        }
    }

    companion object {
        /**
         * Reading it through get() before onCreate has run throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var instance: App

        @JvmStatic
        fun get(): App = instance
    }
}
