/*
 * Builds a RewardedVideoController over the main fragment and a blank View. It then checks that
 * job events, menu actions, permission requests and organizer opening all reach the fragment
 * through the controller. dispose comes last: after it the job events and the organizer opening no
 * longer take effect, and a private field is read by reflection to check that the owner was
 * disposed and cleared.
 */
package app.landscape

import android.Manifest
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import purchase.PurchaseActivity
import yo.app.R
import yo.lib.mp.model.ad.RewardedVideoOwner

/**
 * The rewarded-video window hosted by the main fragment.
 */
@RunWith(RobolectricTestRunner::class)
class RewardedVideoWindowTest {
    @Test
    fun rewardedVideoWindowReachesTheFragmentUntilDisposed() {
        val f = Screens.startMain()
        val window = RewardedVideoController(f, View(f.requireContext()))
        var changes = 0
        window.onChange.add { changes++ }
        f.jobTracker.dispatch("job")
        // One dispatched job triggers exactly one onChange call.
        assertEquals(1, changes)

        // Menu action 5 is expected to start PurchaseActivity.
        window.onMenuAction(5)
        val started = shadowOf(f.requireActivity()).nextStartedActivity
        assertEquals(PurchaseActivity::class.java.name, started.component!!.className)

        var granted: IntArray? = null
        window.requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)) { granted = it }
        val request = shadowOf(f.requireActivity()).lastRequestedPermission
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions.single())
        // The fragment is expected to route request code 2 to the callback the window gave, which
        // receives grant result 0.
        f.onRequestPermissionsResult(2, request.requestedPermissions, intArrayOf(0))
        assertEquals(0, granted!!.single())

        window.openOrganizer()
        Screens.idle()
        assertTrue(f.childFragmentManager.findFragmentById(R.id.landscape_organizer_container)!!.isVisible)
        f.onBackPressed()
        Screens.idle()

        // rewardedVideoOwner is private, so reflection reads it before and after dispose.
        val field = RewardedVideoController::class.java.getDeclaredField("rewardedVideoOwner").apply { isAccessible = true }
        val owner = field.get(window) as RewardedVideoOwner
        window.dispose()
        // Calling dispose a second time is expected to leave the state unchanged without throwing.
        window.dispose()
        assertTrue(owner.isDisposed)
        assertNull(field.get(window))
        f.jobTracker.dispatch("job")
        // After dispose the job event no longer reaches onChange, so the count stays at 1.
        assertEquals(1, changes)
        window.openOrganizer()
        Screens.idle()
        // After dispose openOrganizer no longer shows the organizer, which stays hidden after the
        // earlier back press.
        assertTrue(!f.childFragmentManager.findFragmentById(R.id.landscape_organizer_container)!!.isVisible)
    }
}
