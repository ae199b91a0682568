// Stand-in for the rendering engine's stage: the stage controller, its surface view, the screen
// with its overlay panel, key handler, renderer, on-screen messages and the weather-report
// animation. Nothing is drawn; the surface view shows as text what the screen was asked to show.
package engine

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.MotionEvent
import android.widget.TextView
import core.Logger
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.task.TaskQueue

class StageController(context: Context) {
    val surfaceView = StageSurfaceView(context)
    val screen = Screen(surfaceView)
    val taskQueue = TaskQueue()
}

class StageSurfaceView(context: Context) : TextView(context) {
    val onTouch = Signal<Any?>()

    init {
        setBackgroundColor(Color.rgb(135, 190, 235))
        setTextColor(Color.BLACK)
        gravity = Gravity.CENTER
        isFocusable = true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        onTouch.dispatch(event)
        return true
    }
}

class Screen(private val view: StageSurfaceView) {
    val overlayPanel = OverlayPanel { update() }
    val ui = ScreenUi()
    val renderer = Renderer(view.resources.displayMetrics.density)
    val messages = ArrayList<String>()
    val children = ArrayList<Any>()

    // What the landscape shows (location, landscape, weather)
    var caption: String? = null
        set(value) {
            field = value
            update()
        }

    fun showMessage(text: String) {
        Logger.log("Screen", "showMessage: $text")
        messages.add(text)
        update()
    }

    fun createWeatherReportAnimation(): WeatherReportAnimation = WeatherReportAnimation()

    fun addChild(child: Any) {
        children.add(child)
    }

    private fun update() {
        view.text = listOfNotNull(caption, overlayPanel.content, messages.lastOrNull()).joinToString("\n")
    }
}

class ScreenUi {
    val keyHandler = KeyHandler()
}

class KeyHandler {
    val onBack = Signal<Event>()
}

class OverlayPanel(private val onUpdate: () -> Unit) {
    var content: String? = null
        private set

    fun open(content: String) {
        this.content = content
        onUpdate()
    }

    fun isClosed(): Boolean = content == null

    fun close() {
        content = null
        onUpdate()
    }
}

class Renderer(density: Float) {
    val stage = Stage(density)
}

class Stage(val viewScale: Float)

class WeatherReportAnimation {
    var isStarted = false
        private set

    fun start() {
        isStarted = true
    }
}
