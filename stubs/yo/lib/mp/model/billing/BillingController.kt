// Stand-in for the store billing client connection. It never reaches a store, so the billing
// model it holds stays unpaid unless a test sets it.
package yo.lib.mp.model.billing

class BillingController(val model: BillingModel)
