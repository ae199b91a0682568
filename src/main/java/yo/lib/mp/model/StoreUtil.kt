package yo.lib.mp.model

object StoreUtil {
    /** The store page of the free edition, used as the download link in shared texts. */
    fun getShortDownloadFreeUrl(): String = "https://play.google.com/store/apps/details?id=yo.app.free"
}
