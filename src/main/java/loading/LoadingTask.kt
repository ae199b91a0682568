package loading

import android.net.Uri
import app.landscape.MainFragment
import landscape.LandscapeLoadTask
import registry.FragmentRegistry
import rs.lib.mp.task.Task

/**
 * Opens the landscape at the uri in the main window (runs on the window's gl thread): loads it,
 * then selects it for the main location (the window hands it to the location model).
 */
class LoadingTask(private val uri: Uri) : Task() {
    override fun doStart() {
        val win = (FragmentRegistry.fragment as MainFragment).win
        val landscapeId = uri.toString()
        LandscapeLoadTask(win.stageController.screen.renderer, landscapeId).start()
        win.selectLandscape(landscapeId, true)
        done()
    }
}
