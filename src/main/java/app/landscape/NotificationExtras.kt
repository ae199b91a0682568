package app.landscape

/**
 * Extras of a notification's launch intent. The location and date keys are the ones
 * MainIntents.createLocationIntent writes, so LandscapeInput reads both kinds alike.
 */
object NotificationExtras {
    const val EXTRA_LOCATION_ID = "locationId"
    const val EXTRA_ACTION_ID = "actionId"
    const val EXTRA_DAY = "date"
}
