// Stand-in for the rewarded-video ad: no ad network here, so a show request is answered
// NOT_AVAILABLE (posted to the main looper, as a real ad answers later); only a test's own call
// to answerForTest may change the answer.
package yo.app.view.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper

object RewardedVideo {
    enum class Outcome { REWARDED, CLOSED, NOT_AVAILABLE }

    @JvmStatic
    var answer = Outcome.NOT_AVAILABLE
        private set

    /** The placements shown so far, for a run to read. */
    @JvmField
    val shows = ArrayList<String>()

    /** For tests only. */
    @JvmStatic
    fun answerForTest(outcome: Outcome) {
        answer = outcome
    }

    @JvmStatic
    fun show(activity: Activity, placement: String, onFinish: (Outcome) -> Unit) {
        shows.add(placement)
        val outcome = answer
        Handler(Looper.getMainLooper()).post { onFinish(outcome) }
    }
}
