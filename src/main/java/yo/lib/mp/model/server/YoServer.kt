package yo.lib.mp.model.server

import android.net.Uri
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.DebugOptions

/**
 * The app server. Its name is the host prefix (default "android1", a debug override in
 * DebugOptions.yoServerName). App URLs are pages of the root domain under "/app", such as
 * "http://main-host.example/app?event_id=...".
 */
object YoServer {
    private var serverName: String? = null

    fun getServerName(): String = serverName ?: DebugOptions.yoServerName ?: "android1"

    fun setServerName(value: String) {
        serverName = value
    }

    fun isAppUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        val host = uri.host ?: return false
        val root = YoModel.getRootDomain()
        return (host == root || host == "www.$root") && uri.path?.startsWith("/app") == true
    }
}
