package files

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import yo.lib.mp.model.landscape.LandscapeInfo

/** Shares a local landscape's file with other apps. */
object FileShare {
    /**
     * A content Uri other apps may read: a file landscape goes through the FileProvider of the
     * given authority, a content-URL landscape keeps its own Uri.
     */
    @JvmStatic
    fun fileUri(context: Context, info: LandscapeInfo, authority: String): Uri {
        val uri = Uri.parse(info.id!!)
        if (uri.scheme == "content") return uri
        return FileProvider.getUriForFile(context, authority, File(uri.path!!))
    }

    @JvmStatic
    fun intentFor(uri: Uri): Intent {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "application/octet-stream"
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return intent
    }
}
