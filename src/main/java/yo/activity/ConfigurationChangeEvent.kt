/*
 * Carries the new Configuration that MainActivity dispatches on configurationChangeSignal.
 */
package yo.activity

import android.content.res.Configuration

class ConfigurationChangeEvent(val configuration: Configuration)
