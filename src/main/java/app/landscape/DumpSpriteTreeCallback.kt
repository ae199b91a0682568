package app.landscape

import core.Logger
import runtime.UiTask

/**
 * Debug menu "dumpSpriteTree": logs the window's screen, the root of the sprite tree.
 */
class DumpSpriteTreeCallback(private val menu: DebugMenu) : UiTask() {
    override fun run() {
        Logger.log("DumpSpriteTreeCallback", "sprite tree: ${menu.controller.stageController.screen}")
    }
}
