/*
 * Declares an Activity with no behaviour beyond the platform defaults.
 */
package yo.radar

import android.app.Activity

class RadarActivity : Activity()
