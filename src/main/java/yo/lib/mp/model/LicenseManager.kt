package yo.lib.mp.model

import rs.lib.mp.event.Signal
import timing.TimeUtil
import yo.lib.mp.model.billing.BillingModel
import yo.lib.mp.model.options.PrefLong
import java.util.Locale

/**
 * Answers what the user may use. The free edition stays free unless billing says a
 * subscription or unlock was bought.
 */
class LicenseManager {
    /** Fired by change() whenever the licence state may have changed. */
    val onChange = Signal<Any?>()

    val billingModel: BillingModel?
        get() = YoModel.billingModel

    val localDiscount = LocalDiscount()

    private var trialExpirationGmt by PrefLong("license.trialExpirationGmt", 0L, false)

    /** Russian locale and Russian region both. */
    val isRussianNotEmigrantUser: Boolean
        get() {
            val locale = Locale.getDefault()
            return locale.language == "ru" && locale.country == "RU"
        }

    /** The unlock for the people of that region is offered to those users until it is used. */
    val canUnlockForPeople: Boolean
        get() = isRussianNotEmigrantUser && !YoModel.billingModel.isUnlockedForPeople

    fun isFree(): Boolean {
        val billing = YoModel.billingModel
        return YoModel.edition == Edition.FREE && !billing.isUnlimitedSubscribed && !billing.isUnlockedForPeople
    }

    /** A full-version trial is running. */
    val isTrial: Boolean
        get() = trialExpirationGmt > TimeUtil.now()

    fun discardTrial() {
        trialExpirationGmt = 0L
        change()
    }

    /** A sale runs while a local discount is set and not expired. */
    val isSaleMode: Boolean
        get() = localDiscount.yearDiscountId != null && TimeUtil.now() < localDiscount.expirationGmt

    fun change() {
        onChange.dispatch(null)
    }

    class LocalDiscount {
        var yearDiscountId: String? = null
        var expirationGmt: Long = 0L
    }
}
