package locale

import java.text.MessageFormat
import java.util.Locale

/**
 * The app's texts are written in English, which is the only language shipped: a text translates
 * to itself.
 */
object Localizer {
    @JvmStatic
    val isRtl: Boolean
        get() = false

    @JvmStatic
    fun translate(text: String): String = text

    @JvmStatic
    fun find(text: String): String? = null

    @JvmStatic
    fun format(pattern: String, vararg args: Any?): String = MessageFormat(translate(pattern), Locale.US).format(args)

    @JvmStatic
    fun getRewardedOffer(days: Int): String = format("Watch a video to try it for {0} days", days)

    @JvmStatic
    fun getUnlockedMessage(days: Int): String = format("Unlocked for {0} days", days)
}
