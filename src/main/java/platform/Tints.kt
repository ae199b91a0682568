package platform

import android.app.Activity
import android.graphics.drawable.Drawable

object Tints {
    /** The drawable resource, tinted with the color (a copy, so other users keep theirs). */
    @JvmStatic
    fun tint(activity: Activity, resId: Int, color: Int): Drawable {
        val drawable = activity.resources.getDrawable(resId, activity.theme).mutate()
        drawable.setTint(color)
        return drawable
    }
}
