/*
 * Hosts MainFragment in main_fragment_container and forwards activity callbacks to it. The
 * fragment is looked up by container id on each use, so an instance restored after recreation is
 * found. The activity also tracks whether it is paused and whether it shows over the lock screen,
 * and it publishes configuration changes as a ConfigurationChangeEvent on
 * configurationChangeSignal.
 */
package yo.activity

import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.landscape.MainFragment
import rs.lib.mp.event.Signal
import yo.app.R

/**
 * The launcher: hosts MainFragment and hands it the activity's back presses, new intents, focus and
 * post-resume.
 */
class MainActivity : AppCompatActivity() {
    val onWindowEvent = Signal<Any?>()
    val configurationChangeSignal = Signal<Any?>()
    private var paused = true
    private var showingOverLockScreen = false

    private val fragment: MainFragment?
        get() = supportFragmentManager.findFragmentById(R.id.main_fragment_container) as MainFragment?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)
        // On a recreate the fragment manager restores MainFragment itself, and adding one here
        // would stack a second copy. commitNow makes the fragment findable at once.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.main_fragment_container, MainFragment()).commitNow()
        }
    }

    override fun onResume() {
        super.onResume()
        paused = false
    }

    override fun onPause() {
        // paused is set before super.onPause, so anything reached from super.onPause already sees
        // isPaused() as true.
        paused = true
        super.onPause()
    }

    override fun onPostResume() {
        super.onPostResume()
        fragment?.onPostResume()
    }

    /**
     * The in-app update flow is started from the activity (request code 18); its result goes to
     * the fragment.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 18) {
            fragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        fragment?.onNewIntent(intent)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        fragment?.onWindowFocusChanged(hasFocus)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        configurationChangeSignal.dispatch(ConfigurationChangeEvent(newConfig))
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // A null fragment or a false answer both fall through to the default back handling, which
        // may finish the activity.
        if (fragment?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }

    fun isPaused(): Boolean = paused

    fun isShowingOverLockScreen(): Boolean = showingOverLockScreen

    fun showOverLockScreen() {
        showingOverLockScreen = true
        setLockScreenFlags(true)
    }

    fun clearShowOverLockScreen() {
        showingOverLockScreen = false
        setLockScreenFlags(false)
    }

    private fun setLockScreenFlags(on: Boolean) {
        // From API 27 the activity-level setters are used; older releases add or clear the same
        // two behaviours as window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(on)
            setTurnScreenOn(on)
        } else {
            @Suppress("DEPRECATION")
            val flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            if (on) window.addFlags(flags) else window.clearFlags(flags)
        }
    }

    fun exit() {
        finish()
    }
}
