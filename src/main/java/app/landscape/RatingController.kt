/*
 * Wraps the app update manager: at construction it stores in YoModel whether an update is
 * available, and startUpdate checks that an update is available and its type allowed before
 * launching the flow under REQUEST_CODE. The host must pass the activity result to onUpdateResult
 * and call onResume so an interrupted immediate update starts again. callback and updateType are
 * shared by these paths; fail clears callback before calling it, so a request is reported at most
 * once.
 */
package app.landscape

import android.app.Activity
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import core.Logger
import rs.lib.mp.RsError
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.YoModelHelper

/**
 * In-app update flow (type 0 flexible, 1 immediate, as AppUpdateType) with its result under
 * request code 18, and the store page. The callback of startUpdate hears only failures: no
 * update, a flow that cannot start, or a result other than OK.
 */
class RatingController(private val fragment: MainFragment) {
    /**
     * requireContext throws unless the fragment is attached when this controller is built.
     */
    private val updateManager = AppUpdateManagerFactory.create(fragment.requireContext())
    private var callback: ((RsError?) -> Unit)? = null
    /**
     * -1 is neither flexible nor immediate, so onResume does nothing until startUpdate has run.
     */
    private var updateType = -1
    private var isDisposed = false

    init {
        // The update gates read YoModel.isAppUpdateAvailable().
        updateManager.appUpdateInfo.addOnSuccessListener { info: AppUpdateInfo ->
            YoModel.appUpdateAvailable = info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
        }
    }

    fun startUpdate(type: Int, callback: (RsError?) -> Unit) {
        Logger.log("RatingController", "startUpdate: type=$type")
        // A new call replaces any pending callback without notifying it.
        this.callback = callback
        updateType = type
        updateManager.appUpdateInfo
            .addOnSuccessListener { info: AppUpdateInfo ->
                if (isDisposed) return@addOnSuccessListener
                // Example: with an update available but immediate not allowed, type 1 ends in
                // update_not_available.
                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(type)) {
                    startFlow(info, type)
                } else {
                    fail(RsError("update_not_available", "No update available"))
                }
            }
            .addOnFailureListener { e: Exception ->
                if (!isDisposed) fail(RsError("update_error", e.message ?: "Update info failed"))
            }
    }

    fun onUpdateResult(resultCode: Int) {
        Logger.log("RatingController", "onUpdateResult: $resultCode")
        // OK only clears the callback; any other code, e.g. RESULT_CANCELED (0), fails with
        // "Update result 0".
        if (resultCode == Activity.RESULT_OK) {
            callback = null
            return
        }
        fail(RsError("update_failed", "Update result $resultCode"))
    }

    /**
     * An immediate update that was left while running is resumed.
     */
    fun onResume() {
        if (updateType != AppUpdateType.IMMEDIATE) {
            return
        }
        // DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS is an immediate flow already started and then
        // left; it is started again with the same type.
        updateManager.appUpdateInfo.addOnSuccessListener { info: AppUpdateInfo ->
            if (!isDisposed && info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                startFlow(info, AppUpdateType.IMMEDIATE)
            }
        }
    }

    fun dispose() {
        isDisposed = true
        callback = null
    }

    private fun startFlow(info: AppUpdateInfo, type: Int) {
        try {
            // A detached fragment makes requireActivity throw; that and any launch error become
            // update_error through fail.
            updateManager.startUpdateFlowForResult(info, type, fragment.requireActivity(), REQUEST_CODE)
        } catch (e: Exception) {
            fail(RsError("update_error", e.message ?: "Update flow failed"))
        }
    }

    private fun fail(error: RsError) {
        Logger.log("RatingController", "update failed: ${error.message}")
        // Clearing before the call lets a callback that starts a new update keep its new callback;
        // after dispose, failures are only logged.
        val callback = callback ?: return
        this.callback = null
        callback(error)
    }

    companion object {
        private const val REQUEST_CODE = 18

        fun openStorePage(fragment: MainFragment) {
            YoModelHelper.openStoreRatePage(fragment.requireActivity())
        }
    }
}
