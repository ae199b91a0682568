// Stand-in for the rendering engine's small controllers: kiosk and demo modes, the onboarding
// overlay, the info panel, the radar button, store shots and video capture. They keep what they
// were asked so a run can see it.
package engine

import app.landscape.MainFragment
import app.landscape.MainScreen
import runtime.DebugFlags

class KioskMode {
    fun exit() {
        DebugFlags.isKiosk = false
    }
}

class DemoMode {
    fun exit() {
        DebugFlags.isDemo = false
    }
}

class Onboarding {
    var isVisible = false

    fun isShowing(): Boolean = isVisible
}

/**
 * Shows the info text (location, weather) in the screen's overlay panel.
 */
class InfoController(private val screen: () -> Screen, private val text: () -> String) {
    fun show() {
        screen().overlayPanel.open(text())
    }
}

class RadarController(private val window: MainScreen) {
    // The radar needs the main location's position
    val isAvailable: Boolean
        get() = window.model.location.mainInfo != null

    fun open() {
        (window.fragment as MainFragment).openRadarActivity()
    }
}

class StoreShots {
    var isOpen = false
        private set

    fun open() {
        isOpen = true
    }
}

class VideoCapture {
    var isCapturing = false
        private set

    fun start() {
        isCapturing = true
    }
}
