package yo.lib.mp.model.billing

/**
 * What the store billing says the user has bought. There is no billing here, so everything is
 * unpaid; only a test's own call may set these.
 */
class BillingModel {
    var isUnlimitedSubscribed = false
    var isUnlockedForPeople = false
    var hasUserTriedIntroductorySubscription = false
}
