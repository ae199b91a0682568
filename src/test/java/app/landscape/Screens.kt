/*
 * Helpers for tests that start MainActivity under Robolectric, run the work its start queued on
 * the main looper, and find the MainFragment it hosts. startMain chains start and fragment, and
 * tests call idle again after any action that posts work.
 */
package app.landscape

import android.content.Intent
import analytics.Analytics
import analytics.ErrorReporter
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import yo.activity.MainActivity
import yo.app.R

/**
 * Starts the main screen as the host does and lets the main looper run.
 */
object Screens {
    fun start(intent: Intent? = null): ActivityController<MainActivity> {
        // These are emptied first, so a test's assertions on events and reports see only what this
        // start and the test itself add.
        Analytics.events.clear()
        ErrorReporter.reports.clear()
        val controller = if (intent == null) Robolectric.buildActivity(MainActivity::class.java) else Robolectric.buildActivity(MainActivity::class.java, intent)
        controller.setup()
        idle()
        return controller
    }

    /**
     * The cast throws if the container holds no fragment or a fragment of another type.
     */
    fun fragment(controller: ActivityController<MainActivity>): MainFragment =
        controller.get().supportFragmentManager.findFragmentById(R.id.main_fragment_container) as MainFragment

    fun startMain(intent: Intent? = null): MainFragment = fragment(start(intent))

    fun idle() {
        ShadowLooper.idleMainLooper()
    }
}
