package registry

import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference

/**
 * Remembers the main fragment, weakly, so code without a view can reach the screen.
 */
object FragmentRegistry {
    private var ref: WeakReference<Fragment>? = null

    val fragment: Fragment?
        get() = ref?.get()

    fun register(fragment: Fragment) {
        ref = WeakReference(fragment)
    }
}
