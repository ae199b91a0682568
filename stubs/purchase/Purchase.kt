// Stand-in for the purchase flows (no store billing here): each opens PurchaseActivity, which
// answers unpaid.
package purchase

import android.app.Activity

/** The one-time unlock of the unlimited edition (the sale offer). */
fun buyUnlimitedStaticUnlock(activity: Activity, fromNotification: Boolean) {
    val intent = PurchaseActivity.createIntent(activity, PurchaseActivity.PRODUCT_UNLIMITED_UNLOCK, 0)
    activity.startActivity(intent.putExtra(PurchaseActivity.EXTRA_FROM_NOTIFICATION, fromNotification))
}

/** The unlimited subscription (or its web purchase); the answer comes to the activity's requestCode. */
fun buyUnlimitedSubscriptionOrWeb(activity: Activity, source: Int, requestCode: Int) {
    activity.startActivityForResult(PurchaseActivity.createIntent(activity, PurchaseActivity.PRODUCT_UNLIMITED_SUBSCRIPTION, source), requestCode)
}
