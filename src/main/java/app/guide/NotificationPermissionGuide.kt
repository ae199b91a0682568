/*
 * Asks for notification permission so the temperature can appear in the status bar, behind an
 * instant guide. launch shows an explanatory guide dialog, and its button disposes that dialog and
 * requests POST_NOTIFICATIONS with request code 1. The callback updates the service controller,
 * opens the notification settings dialog on denial, and finishes the guide. An empty result array
 * finishes right away, without the update.
 */
package app.guide

import android.content.pm.PackageManager
import android.text.SpannableStringBuilder
import core.Logger
import dialogs.NotificationSettingsDialog
import guides.Guide
import locale.Localizer
import host.App
import permissions.PermissionCallback
import popup.GuideDialog
import yo.lib.mp.model.options.GeneralOptions

class NotificationPermissionGuide(controller: AndroidGuideController) : Guide(controller) {
    /**
     * Kept so doDispose can close the explanatory dialog if the guide is disposed while it is
     * open.
     */
    private var guideDialog: GuideDialog? = null

    init {
        instant = true
    }

    private val permissionCallback = object : PermissionCallback {
        override fun onResult(grantResults: IntArray) {
            // Android delivers an empty array when the request is interrupted.
            if (grantResults.isEmpty()) {
                this@NotificationPermissionGuide.finish()
                return
            }

            // Only one permission is requested, so the first entry is its result.
            val resultCode = grantResults[0]
            Logger.debug("onPostNotificationPermissionCallback(), resultCode=" + resultCode)
            val service = App.get().serviceController
            if (service != null) {
                service.update()
            }

            // Denial opens the notification settings dialog after the service update.
            if (resultCode == PackageManager.PERMISSION_DENIED) {
                showNotificationSettings()
            }

            this@NotificationPermissionGuide.finish()
        }
    }

    private fun showNotificationSettings() {
        val activity = controller.mainFragment.requireActivity()
        NotificationSettingsDialog(activity).show()
    }

    override fun launch() {
        val dialog = controller.window.guideDialogController.createDialog()
        dialog.setTitle(Localizer.translate("Temperature in Status Bar"))
        val builder = SpannableStringBuilder()
        builder.append(Localizer.translate("Allow YoWindow to show notifications"))
        dialog.setMessage(builder)
        dialog.setDetails(Localizer.translate("Required to display the current temperature in the Status Bar"))
        dialog.setButtonText(Localizer.translate("Next"))
        dialog.setImageName("temperature_status")
        dialog.setOnButtonClick {
            dialog.dispose()
            requestNotificationPermission()
        }
        dialog.show()
        this.guideDialog = dialog
    }

    fun requestNotificationPermission() {
        // Recorded before the request, whatever the user then answers.
        GeneralOptions.notificationPermissionRequested = true
        controller.mainFragment.permissionUiController.requestPermissions(1, arrayOf("android.permission.POST_NOTIFICATIONS"), permissionCallback)
    }

    override fun doDispose() {
        val dialog = this.guideDialog
        if (dialog != null) {
            dialog.dispose()
        }
    }
}
