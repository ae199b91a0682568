/*
 * A Java-friendly entry point that turns a map into a Bundle through mapToBundle.
 */
package support

import android.os.Bundle
import bundle.mapToBundle

object BundleUtil {
    fun toBundle(map: Map<String, Any?>): Bundle = mapToBundle(map)
}
