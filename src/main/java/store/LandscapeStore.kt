package store

import yo.lib.mp.model.landscape.LandscapeInfo

/**
 * Unlocks for a number of days what an offer paid for, e.g. a watched rewarded video.
 */
object LandscapeStore {
    /**
     * The landscape becomes a rewarded trial of [days] days; the caller restarts its trial clock
     * and applies it.
     */
    fun unlock(info: LandscapeInfo, days: Int) {
        info.isRewardedTrial = true
        info.trialDays = days
    }
}
