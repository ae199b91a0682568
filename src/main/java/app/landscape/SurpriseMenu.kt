/*
 * Offers a dialog with one entry from the overflow popup. Choosing it picks a native landscape id
 * at random and selects it for the main location on the window's gl thread, kept as the persistent
 * choice.
 */
package app.landscape

import android.app.AlertDialog
import core.Logger
import locale.Localizer
import yo.lib.mp.model.landscape.NativeLandscapeIds

/**
 * The overflow popup's surprise button: a small menu whose entry shows a random native landscape.
 */
class SurpriseMenu(private val controller: OverflowMenuController) {
    fun show() {
        val items = arrayOf(Localizer.translate("Random landscape"))
        AlertDialog.Builder(controller.activity)
            .setTitle(Localizer.translate("Surprise"))
            .setItems(items) { _, _ -> showRandomLandscape() }
            .setNegativeButton(Localizer.translate("Cancel"), null)
            .show()
    }

    private fun showRandomLandscape() {
        // random() throws NoSuchElementException if NativeLandscapeIds.IDS is empty.
        val landscapeId = NativeLandscapeIds.IDS.random()
        Logger.log("SurpriseMenu", "random landscape: $landscapeId")
        val win = controller.fragment.win
        win.glThread.launch {
            win.selectLandscape(landscapeId, true)
        }
    }
}
