package landscape

import android.net.Uri
import engine.Renderer
import rs.lib.mp.task.Task
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeManifest

/**
 * Loads a landscape for the renderer: a landscape file not known yet (a local or content url) is
 * added to the landscape collection as a picture landscape named after its file. The rendering
 * engine is a stand-in here, so nothing more is loaded into the renderer.
 */
class LandscapeLoadTask(private val renderer: Renderer, private val landscapeId: String) : Task() {
    var showProgress = true

    override fun doStart() {
        if (LandscapeInfoCollection.getOrNull(landscapeId) == null) {
            val name = Uri.parse(landscapeId).lastPathSegment?.substringAfterLast('/')
            LandscapeInfoCollection.put(LandscapeInfo(landscapeId, LandscapeManifest(name, "picture")))
        }
        done()
    }
}
