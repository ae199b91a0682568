package locale

import java.text.DateFormatSymbols
import java.util.Locale

/** Month and weekday names in the current locale. */
object LocaleNames {
    /** January first (index = Calendar.MONTH). */
    @JvmStatic
    fun shortMonths(): List<String> = DateFormatSymbols.getInstance(Locale.getDefault()).shortMonths.take(12)

    /** Sunday first (index = Calendar.DAY_OF_WEEK - 1). */
    @JvmStatic
    fun weekdays(): List<String> = DateFormatSymbols.getInstance(Locale.getDefault()).weekdays.drop(1)
}
