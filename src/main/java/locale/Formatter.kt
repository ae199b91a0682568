package locale

import kotlin.math.roundToInt

object Formatter {
    /** "temperature" values are whole degrees Celsius, "12°C" with the unit. */
    fun format(type: String, value: Float, withUnit: Boolean): String {
        val text = value.roundToInt().toString()
        if (!withUnit) return text
        return when (type) {
            "temperature" -> "$text°C"
            else -> text
        }
    }
}
