/*
 * Exposes one animation resource id for callers to reference by name.
 */
package anim

import yo.app.R

object Animations {
    val searchExit = R.anim.search_exit
}
