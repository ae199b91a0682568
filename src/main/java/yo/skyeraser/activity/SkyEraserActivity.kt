/*
 * Declares an Activity with no behaviour beyond the platform defaults.
 */
package yo.skyeraser.activity

import android.app.Activity

class SkyEraserActivity : Activity()
