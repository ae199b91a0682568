package yo.ui

/**
 * A dialog's outcome is reported as a [Result].
 */
class DialogController {
    /** which is the DialogInterface button pressed (BUTTON_POSITIVE, BUTTON_NEGATIVE, ...). */
    class Result(val which: Int)
}
