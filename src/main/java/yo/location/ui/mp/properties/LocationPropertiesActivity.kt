/*
 * Declares an Activity with no members, so all of its behaviour comes from android.app.Activity.
 */
package yo.location.ui.mp.properties

import android.app.Activity

class LocationPropertiesActivity : Activity()
