// Stand-in for the billing / purchase / subscription screens (no store billing here). It answers
// at once and unpaid (RESULT_CANCELED, extra "paid" = false); only a test's own call to
// answerPaidForTest may change the answer.
package purchase

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import core.Logger

class PurchaseActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val product = intent.getStringExtra(EXTRA_PRODUCT)
        Logger.log("PurchaseActivity", "product=$product, source=${intent.getIntExtra(EXTRA_SOURCE, 0)}, paid=$answerPaid")
        val data = Intent().putExtra(EXTRA_PRODUCT, product).putExtra(EXTRA_PAID, answerPaid)
        setResult(if (answerPaid) RESULT_OK else RESULT_CANCELED, data)
        finish()
    }

    companion object {
        const val EXTRA_PRODUCT = "product"
        const val EXTRA_SOURCE = "source"
        const val EXTRA_FROM_NOTIFICATION = "fromNotification"
        const val EXTRA_PAID = "paid"

        const val PRODUCT_UNLIMITED_UNLOCK = "unlimited_static_unlock"
        const val PRODUCT_UNLIMITED_SUBSCRIPTION = "unlimited_subscription"
        const val PRODUCT_SALE = "sale"

        @JvmStatic
        var answerPaid = false
            private set

        /** For tests only: the answer the next purchase screens give. */
        @JvmStatic
        fun answerPaidForTest(paid: Boolean) {
            answerPaid = paid
        }

        @JvmStatic
        fun createIntent(context: Context, product: String, source: Int): Intent =
            Intent(context, PurchaseActivity::class.java)
                .putExtra(EXTRA_PRODUCT, product)
                .putExtra(EXTRA_SOURCE, source)
    }
}
