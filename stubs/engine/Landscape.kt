// Stand-in for the rendering engine's landscape side: the engine with its landscape model, the
// landscape view, the frame renderer and the render target read by the screenshot capture.
// The view only keeps the info of the landscape it shows and counts the frames asked of it.
package engine

import android.view.View
import javax.microedition.khronos.opengles.GL10
import yo.lib.mp.model.landscape.LandscapeInfo

class Engine(val landscapeModel: LandscapeModel, private val onUpdateWeather: () -> Unit) {
    fun updateWeather() {
        onUpdateWeather()
    }
}

class LandscapeModel(view: LandscapeView) {
    val landscapeController = LandscapeController(view)
}

class LandscapeController(view: LandscapeView) {
    val landscape = Landscape(view)
}

class Landscape(val view: LandscapeView)

class LandscapeView {
    var info: LandscapeInfo? = null
    var renderMode = 0
    var renderCount = 0
        private set

    fun render() {
        renderCount++
    }

    fun landscapeHolder(): LandscapeHolder = LandscapeHolder(this)
}

class LandscapeHolder(private val view: LandscapeView) {
    fun landscapeContext(): LandscapeContext = LandscapeContext(view)
}

class LandscapeContext(private val view: LandscapeView) {
    fun landscapeSet(): LandscapeSet = LandscapeSet(view)
}

class LandscapeSet(private val view: LandscapeView) {
    fun landscapeCollection(): LandscapeCollection = LandscapeCollection(view)
}

class LandscapeCollection(private val view: LandscapeView) {
    val mainInfo: LandscapeInfo
        get() = checkNotNull(view.info)
}

class RenderModel(private val view: LandscapeView, private val surfaceView: View) {
    private val frameRenderer = FrameRenderer()

    fun landscapeView(): LandscapeView = view

    fun frameRenderer(): FrameRenderer = frameRenderer

    fun renderTarget(): RenderTarget = RenderTarget(surfaceView)
}

class FrameRenderer {
    var frameCount = 0
        private set

    fun onDrawFrame(gl: GL10?) {
        frameCount++
    }
}

/**
 * The window's size; before layout, the display's.
 */
class RenderTarget(private val view: View) {
    fun width(): Int = if (view.width > 0) view.width else view.resources.displayMetrics.widthPixels

    fun height(): Int = if (view.height > 0) view.height else view.resources.displayMetrics.heightPixels
}
