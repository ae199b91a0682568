package splash

import android.view.View
import rs.lib.mp.event.Signal

/**
 * Hides the splash view once the first frame is drawn, then tells onFinish.
 */
class SplashHider(private val view: View) {
    val onFinish = Signal<Any?>()

    fun start() {
        view.alpha = 0f
        onFinish.dispatch()
    }
}
