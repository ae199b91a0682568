package core

import host.App
import support.AndroidUtil

object DeviceProfile {
    var isTv = false
        private set

    /**
     * forceTv makes the profile a TV whatever the device says.
     */
    fun update(forceTv: Boolean) {
        isTv = forceTv || AndroidUtil.isTv(App.get())
    }
}
