package viewmodel

/**
 * A toast asked for by a view model.
 */
class ToastState(val text: String, val duration: Int)
