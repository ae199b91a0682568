package yo.host.ui.alarm

import android.app.Activity
import android.content.Intent
import android.net.Uri

class AlarmListActivity : Activity() {
    companion object {
        /**
         * Opens the list at the alarm the uri names, if any.
         */
        fun open(activity: Activity, uri: Uri?) {
            val intent = Intent(activity, AlarmListActivity::class.java)
            intent.data = uri
            activity.startActivity(intent)
        }

        fun start(activity: Activity) {
            open(activity, null)
        }
    }
}
