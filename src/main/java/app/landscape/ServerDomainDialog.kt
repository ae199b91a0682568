/*
 * Shows a single-choice dialog for the server root domain: the first entry, a translated "Auto",
 * clears GeneralSettings.userRootDomain, any other entry stores that host name, and the dialog
 * closes on the first pick.
 */
package app.landscape

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

import runtime.DebugFlags

import locale.Localizer

import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.GeneralSettings

object ServerDomainDialog {
    fun show(context: Context) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(Localizer.translate("Server"))
        val items: ArrayList<String> = ArrayList(listOf(
            Localizer.translate("Auto"), "main-host.example"))
        // The third host is listed only for this license condition or in debug builds.
        if (YoModel.licenseManager.isRussianNotEmigrantUser || DebugFlags.isDebug) {
            items.add("regional-host.example")
        }
        // Preselects the saved domain; a null or unlisted value (index -1) falls back to Auto, for
        // example a saved third host when that entry is not offered.
        var selected = items.indexOf(GeneralSettings.userRootDomain)
        if (selected == -1) {
            selected = 0
        }
        builder.setSingleChoiceItems(
            items.toTypedArray<CharSequence>(), selected,
            { dialog: DialogInterface, which: Int -> onDomainSelected(items, dialog, which) })
        val dialog = builder.create()
        dialog.show()
    }

    private fun onDomainSelected(items: ArrayList<String>, dialog: DialogInterface, which: Int) {
        val value = items[which]
        // Index 0 is the translated label, not a domain, so it stores null instead of its text.
        GeneralSettings.userRootDomain = if (which == 0) null else value
        dialog.dismiss()
    }
}
