/*
 * Acts as a window on MainFragment's activity, forwarding menu actions, permission requests and
 * organizer opening to MainFragment. It re-dispatches onChange on every event from the fragment's
 * jobTracker and owns a RewardedVideoOwner.
 */
package app.landscape

import android.view.View
import permissions.PermissionCallback
import rs.lib.mp.event.EventListener
import window.AndroidWindow
import yo.lib.mp.model.ad.RewardedVideoOwner

/**
 * Window hosted by [MainFragment].
 */
class RewardedVideoController(fragment: MainFragment, androidView: View): AndroidWindow(fragment.requireActivity(), androidView, "app") {
    private val myEventHandler = EventHandler()
    private var rewardedVideoOwner: RewardedVideoOwner? = RewardedVideoOwner()

    init {
        // The overrides below cast fragment to MainFragment, so they rely on this assignment.
        this.fragment = fragment
        fragment.jobTracker.add(myEventHandler)
    }

    override fun onMenuAction(id: Int) {
        (fragment as MainFragment).showSubscription(id)
    }

    /**
     * The handler is unhooked and the owner released before base disposal. Setting the owner to
     * null keeps a second dispose from releasing it again.
     */
    override fun dispose() {
        (fragment as MainFragment).jobTracker.remove(myEventHandler)
        rewardedVideoOwner?.dispose()
        rewardedVideoOwner = null
        super.dispose()
    }

    override fun requestPermissions(permissions: Array<out String>, callback: PermissionCallback) {
        (fragment as MainFragment).requestPermissions(arrayOf(*permissions), callback)
    }

    override fun openOrganizer() {
        // Ignores requests after dispose.
        if (isDisposed()) {
            return
        }
        (fragment as MainFragment).win.openLandscapeOrganizer()
    }

    private inner class EventHandler : EventListener<Any?> {
        override fun onEvent(event: Any?) {
            onChange.dispatch()
        }
    }
}
