/*
 * An Activity subclass that adds no members of its own.
 */
package yo.host.ui.options

import android.app.Activity

class SettingsActivity : Activity()
