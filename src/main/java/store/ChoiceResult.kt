package store

/**
 * The outcome of an offer in a dialog: [code] tells what happened, [value] is the number of days
 * the choice unlocks (0 when nothing is unlocked).
 */
class ChoiceResult(val code: Int, val value: Int) {
    companion object {
        const val REWARDED = 1
        const val CLOSED = 2
        const val NOT_AVAILABLE = 6
    }
}
