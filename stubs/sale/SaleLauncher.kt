// Stand-in for the sale-offer purchase screen (no store billing here): opens PurchaseActivity,
// which answers unpaid.
package sale

import android.app.Activity
import purchase.PurchaseActivity

object SaleLauncher {
    @JvmStatic
    fun open(activity: Activity, fromNotification: Boolean) {
        val intent = PurchaseActivity.createIntent(activity, PurchaseActivity.PRODUCT_SALE, 0)
        activity.startActivity(intent.putExtra(PurchaseActivity.EXTRA_FROM_NOTIFICATION, fromNotification))
    }
}
