// Stand-in for the Play in-app review service (not served here): a request is counted and logged;
// like the real service it shows nothing the app can rely on.
package core

import android.app.Activity

class AppReviewService {
    /** How many reviews were asked for, for a run to read. */
    var requestCount = 0
        private set

    fun requestReview(activity: Activity) {
        requestCount++
        Logger.log("AppReviewService", "requestReview(), count=$requestCount")
    }
}
