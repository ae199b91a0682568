package haptic

import android.view.HapticFeedbackConstants
import registry.FragmentRegistry

object HapticProxy {
    /**
     * A short feedback through the main fragment's view.
     */
    fun perform() {
        FragmentRegistry.fragment?.view?.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }
}
