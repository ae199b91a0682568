// Stand-in for the rendering engine's screen capture (reading the drawn pixels): the engine is not
// rebuilt here, so a capture is a plain bitmap of the asked size.
package engine

import android.graphics.Bitmap

object ScreenCapture {
    /** The last captured area (x, y, width, height), for a run to read. */
    @JvmField
    var lastArea: IntArray? = null

    @JvmStatic
    fun capture(x: Int, y: Int, w: Int, h: Int): Bitmap {
        lastArea = intArrayOf(x, y, w, h)
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    }
}
