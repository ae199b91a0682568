package browser

import android.content.Intent
import android.net.Uri
import host.App

object Browser {
    fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        App.get().startActivity(intent)
    }
}
