/*
 * Declares an Activity with no behaviour beyond the platform defaults.
 */
package yo.weather.ui.mp

import android.app.Activity

class CurrentWeatherSettingsActivity : Activity()
