package app.landscape

import core.Logger
import purchase.PurchaseActivity
import yo.lib.mp.model.YoModel

/**
 * Free-edition exit-ad and subscription helper of MainFragment; the four on* callbacks are empty.
 */
class FragmentCallbacks(private val myFragment: MainFragment) {
    fun onVisibilityChanged(isVisible: Boolean) {
    }

    fun onRefresh() {
    }

    fun onSizeChanged(width: Int, height: Int) {
    }

    fun onReady() {
    }

    /**
     * Whether ads may be shown: a free licence with ads available. Kept by start() and refresh().
     */
    var isAdEnabled = false
        private set
    private var isStarted = false

    fun start() {
        isStarted = true
        refresh(true)
    }

    /**
     * Re-reads the ad state; force logs it even when it has not changed. Nothing happens before
     * start() or after dispose().
     */
    fun refresh(force: Boolean) {
        if (!isStarted) return
        val enabled = YoModel.licenseManager.isFree() && YoModel.isAdsAvailable()
        if (enabled == isAdEnabled && !force) return
        isAdEnabled = enabled
        Logger.log("FragmentCallbacks", "ad enabled=$enabled")
    }

    /**
     * Opens the purchase flow; its result arrives under requestCode through the fragment's
     * activityResultController.
     */
    fun openSubscription(source: Int, requestCode: Int) {
        val product = PurchaseActivity.PRODUCT_UNLIMITED_SUBSCRIPTION
        val intent = PurchaseActivity.createIntent(myFragment.requireActivity(), product, source)
        myFragment.activityResultController.startForResult(requestCode, myFragment, intent)
    }

    fun dispose() {
        isStarted = false
    }
}
