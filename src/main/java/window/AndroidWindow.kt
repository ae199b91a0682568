package window

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import permissions.PermissionCallback
import rs.lib.mp.event.Signal
import ui.Window

/**
 * A window shown inside an Android activity, hosted by a fragment.
 */
open class AndroidWindow(val activity: Activity, val view: View, val name: String) : Window() {
    var fragment: Fragment? = null
    val context: Context
        get() = activity
    val onChange = Signal<Any?>()
    private var disposed = false

    fun isDisposed(): Boolean = disposed

    open fun dispose() {
        disposed = true
        onChange.removeAll()
        onClear.removeAll()
    }

    /**
     * Shows the window again, e.g. after the selected location changed.
     */
    open fun refresh(isForced: Boolean) {
        onChange.dispatch()
    }

    // Hooks for windows that own a menu, ask for permissions or open the organizer
    open fun onMenuAction(id: Int) {
    }

    open fun requestPermissions(permissions: Array<out String>, callback: PermissionCallback) {
    }

    open fun openOrganizer() {
    }
}
