/*
 * Checks how activity lifecycle calls reach the main fragment's window. It covers pausing, child
 * windows that hold off a pause, a configuration change, system bar insets, session counting
 * across stops, a pause that arrives before the app is ready, and the immersive timer.
 * Screens.start returns the activity controller and Screens.fragment reads the main fragment from
 * it, so the same fragment can be compared across a configuration change.
 */
package app.landscape

import analytics.ErrorReporter
import android.content.res.Configuration
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import host.App
import notifications.NotificationOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import timing.TimeUtil
import yo.activity.MainActivity
import yo.app.R
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.GeneralSettings
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LifecycleTest {
    @Test
    fun childWindowsPauseTheWindowAndAnOrientationChangeRelaysOutAndClosesTheMenu() {
        val c = Screens.start()
        val f = Screens.fragment(c)
        c.pause()
        assertTrue(f.win.isAppPaused)
        c.resume()
        assertFalse(f.win.isAppPaused)
        // While a native window is open, pausing the activity does not pause the window;
        // childWindowCount stays 1 until onAfterNativeActivityClosed.
        f.onBeforeNativeWindowOpen()
        c.pause()
        assertEquals(1, f.win.childWindowCount)
        assertFalse(f.win.isAppPaused)
        f.onAfterNativeActivityClosed()
        c.resume()
        assertEquals(0, f.win.childWindowCount)
        // With no child window left, a pause reaches the window again.
        c.pause()
        assertTrue(f.win.isAppPaused)
        c.resume()
        var layoutChanges = 0
        f.onLayoutChange.add { layoutChanges++ }
        f.overflowMenuController.open()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        // Switching to landscape qualifiers and sending the change keeps the same fragment
        // instance, fires onLayoutChange exactly once and dismisses the open overflow popup.
        RuntimeEnvironment.setQualifiers("land")
        c.configurationChange(Configuration(c.get().resources.configuration))
        Screens.idle()
        assertTrue(f === Screens.fragment(c))
        assertEquals(1, layoutChanges)
        assertFalse(popup.isShowing)
        // Edge to edge (target SDK 35): the system bars' insets reach the window
        ViewCompat.dispatchApplyWindowInsets(f.requireView(), WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.statusBars(), Insets.of(0, 24, 0, 0))
            .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.of(0, 0, 0, 48)).build())
        // The top inset comes from the 24 px status bar and the bottom inset from the 48 px
        // navigation bar.
        assertEquals(listOf(24, 48), listOf(f.win.insetTop, f.win.insetBottom))
    }

    /**
     * The stop timestamp is backdated after each stop: 9 minutes leaves the count at 1 and 11
     * minutes raises it to 2.
     */
    @Test
    fun sessionCountRisesOnlyAfterTenMinutesStopped() {
        val c = Screens.start()
        assertEquals(1L, GeneralSettings.getActivitySessionCount())
        c.pause().stop()
        // This is set after stop(), so the restart reads the backdated value and not one that stop
        // may have stored.
        GeneralSettings.setActivityStopTimestamp(TimeUtil.now() - 9 * 60 * 1000)
        c.restart().resume()
        assertEquals(1L, GeneralSettings.getActivitySessionCount())
        c.pause().stop()
        GeneralSettings.setActivityStopTimestamp(TimeUtil.now() - 11 * 60 * 1000)
        c.restart().resume()
        assertEquals(2L, GeneralSettings.getActivitySessionCount())
    }

    /**
     * A pause and a child window that arrive before the app is ready are held and applied once it
     * is ready. An open child window still keeps the window unpaused, while a bare early pause
     * leaves the second window paused.
     */
    @Test
    fun pauseBeforeReadyAndChildWindowsAreReplayedWhenReady() {
        // The controller is built by hand with no idle, so the fragment is not yet ready when
        // pause arrives.
        val c = Robolectric.buildActivity(MainActivity::class.java).create().start().postCreate(null).resume()
        val f = Screens.fragment(c)
        f.onBeforeNativeWindowOpen()
        c.pause()
        assertFalse(f.isAppReady())
        assertFalse(f.win.isAppPaused)
        Screens.idle()
        assertTrue(f.isAppReady())
        assertEquals(1, f.win.childWindowCount)
        assertFalse(f.win.isAppPaused)
        val c2 = Robolectric.buildActivity(MainActivity::class.java).create().start().postCreate(null).resume().pause()
        Screens.idle()
        assertTrue(Screens.fragment(c2).win.isAppPaused)
    }

    @Test
    fun touchRestartsTheImmersiveTimerAndTheNotificationMismatchIsReported() {
        // Immersive mode and the stored notification option are turned on before start, so both
        // are read when the screen is built.
        GeneralOptions.isImmersiveMode = true
        App.get().getSharedPreferences(NotificationOptions.PREFS, 0).edit().putBoolean(NotificationOptions.KEY_ENABLED, true).commit()
        val f = Screens.startMain()
        val content = f.requireView().findViewById<View>(R.id.main_content)
        val immersive = content.systemUiVisibility
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, immersive and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        // Clearing the flags stands for the system showing its bars; the immersive timer then has
        // to bring them back.
        content.systemUiVisibility = 0
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        val now = SystemClock.uptimeMillis()
        // The touch at 3 s restarts the timer: the flags are still clear at 6 s and restored by 9
        // s, so the delay after a touch is over 3 s and at most 6 s.
        f.win.stageController.surfaceView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertTrue(ErrorReporter.reports.isEmpty())
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(0, content.systemUiVisibility)
        // 5 s after the view was made: the option is on, nothing is shown.
        assertEquals("Notification options does NOT meet the actual notification state", ErrorReporter.reports.single().message)
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(immersive, content.systemUiVisibility)
    }
}
