package yo.lib.mp.model.landscape

import timing.TimeUtil
import yo.lib.mp.model.YoModel
import kotlin.math.ceil

/**
 * One landscape. Trial landscapes run their trial for [trialDays] days from the trial timestamp;
 * the trial state is kept in the preferences by apply().
 */
class LandscapeInfo(val id: String, private val myManifest: LandscapeManifest?, val isTrial: Boolean = false) {
    val hasManifest: Boolean
        get() = myManifest != null

    val manifest: LandscapeManifest
        get() = myManifest ?: throw IllegalStateException("manifest is not loaded, id=$id")

    var trialDays = 3
    var isRewardedTrial = false
    private var trialTimestamp = 0L

    /** 0 when the trial is over; the full length before it has started. */
    val trialDaysCounter: Int
        get() {
            if (trialTimestamp == 0L) return trialDays
            val left = trialTimestamp + trialDays * DAY - TimeUtil.now()
            return if (left <= 0) 0 else ceil(left.toDouble() / DAY).toInt()
        }

    fun setTrialTimestamp(value: Long) {
        trialTimestamp = value
    }

    /** A trial landscape's trial clock starts when it is first selected. */
    fun startTrial() {
        if (isTrial && trialTimestamp == 0L) {
            trialTimestamp = TimeUtil.now()
            apply()
        }
    }

    internal fun load() {
        val prefs = YoModel.prefs
        trialTimestamp = prefs.getLong("landscape.$id.trialTimestamp", 0L)
        isRewardedTrial = prefs.getBoolean("landscape.$id.rewardedTrial", false)
        trialDays = prefs.getInt("landscape.$id.trialDays", trialDays)
    }

    fun apply() {
        YoModel.prefs.edit()
            .putLong("landscape.$id.trialTimestamp", trialTimestamp)
            .putBoolean("landscape.$id.rewardedTrial", isRewardedTrial)
            .putInt("landscape.$id.trialDays", trialDays)
            .apply()
    }

    companion object {
        private const val DAY = 24 * 60 * 60 * 1000L

        fun isRemote(id: String): Boolean = id.startsWith("http://") || id.startsWith("https://")

        fun isNative(id: String): Boolean = id.startsWith(NativeLandscapeIds.PREFIX)

        fun isContentUrl(id: String): Boolean = id.startsWith("content:")

        fun isLocal(id: String): Boolean = id.startsWith("file:") || id.startsWith("/")
    }
}
