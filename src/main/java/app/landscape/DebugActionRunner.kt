package app.landscape

import android.widget.Toast
import androidx.fragment.app.Fragment
import core.Logger

/**
 * The debug menu's custom action: a slot for an ad-hoc developer action. It reports that it ran.
 */
object DebugActionRunner {
    fun run(owner: Fragment) {
        Logger.log("DebugActionRunner", "custom action, owner=${owner.javaClass.simpleName}")
        Toast.makeText(owner.requireContext(), "Custom action done", Toast.LENGTH_SHORT).show()
    }
}
