package yo.activity

/**
 * Malformed input in the intent that starts the main screen, e.g. a date that does not parse.
 */
class YoActivityInputException(message: String, cause: Throwable? = null) : Exception(message, cause)
