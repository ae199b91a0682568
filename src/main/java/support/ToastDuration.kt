package support

import android.widget.Toast

object ToastDuration {
    /**
     * A duration in milliseconds becomes a Toast length: up to 2000 ms (the short toast) is
     * LENGTH_SHORT, longer is LENGTH_LONG.
     */
    fun toLength(duration: Int): Int = if (duration > 2000) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
}
