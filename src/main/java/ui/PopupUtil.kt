/*
 * Sets the shadow elevation of a PopupWindow through its elevation property.
 */
package ui

import android.widget.PopupWindow

object PopupUtil {
    fun setElevation(popup: PopupWindow, elevation: Float) {
        popup.elevation = elevation
    }
}
