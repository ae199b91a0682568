/*
 * Keeps a label on the main fragment's root view and, about once a second, writes into it how many
 * draws happened since the last update. start() adds the label and hooks a draw listener on the
 * root's view tree. dispose() unhooks both and undoes start().
 */
package fps

import android.os.SystemClock
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import app.landscape.MainFragment
import runtime.DebugFlags

/**
 * Debug builds only: a small label over the main screen with the frames drawn in the last second.
 */
class FpsViewController(private val fragment: MainFragment) {
    private var label: TextView? = null
    private var frames = 0
    private var secondStart = 0L

    private val drawListener = ViewTreeObserver.OnDrawListener {
        frames++
        val now = SystemClock.uptimeMillis()
        // The count is only shown and reset when a draw arrives, so with no drawing the label
        // keeps its last figure.
        if (now - secondStart >= 1000L) {
            val text = "fps: $frames"
            frames = 0
            secondStart = now
            // The text is set through post, so the view is not changed inside the draw callback
            // itself.
            label?.post { label?.text = text }
        }
    }

    fun start() {
        if (!DebugFlags.isDebug) {
            return
        }
        // Nothing is added when the fragment's view is not a ViewGroup.
        val root = fragment.requireView() as? ViewGroup ?: return
        val view = TextView(fragment.requireContext())
        view.text = "fps"
        root.addView(view)
        label = view
        secondStart = SystemClock.uptimeMillis()
        root.viewTreeObserver.addOnDrawListener(drawListener)
    }

    fun dispose() {
        val view = label ?: return
        val root = view.parent as? ViewGroup
        root?.viewTreeObserver?.removeOnDrawListener(drawListener)
        root?.removeView(view)
        label = null
    }
}
