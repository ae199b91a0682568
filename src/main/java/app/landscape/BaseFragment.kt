package app.landscape

import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * A fragment that also hears the activity's window focus, back press, new intents and post-resume.
 */
abstract class BaseFragment : Fragment() {
    private var destroyed = false
    private var paused = false

    fun isDestroyed(): Boolean = destroyed

    fun setDestroyed(value: Boolean) {
        destroyed = value
    }

    fun isPaused(): Boolean = paused

    fun setPaused(value: Boolean) {
        paused = value
    }

    open fun onWindowFocusChanged(hasFocus: Boolean) {
    }

    open fun onBackPressed(): Boolean = false

    open fun onNewIntent(intent: Intent) {
    }

    open fun onPostResume() {
    }
}
