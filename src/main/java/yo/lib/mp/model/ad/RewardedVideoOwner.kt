package yo.lib.mp.model.ad

/** Holds a rewarded-video session for a window until disposed. */
class RewardedVideoOwner {
    var isDisposed = false
        private set

    fun dispose() {
        isDisposed = true
    }
}
