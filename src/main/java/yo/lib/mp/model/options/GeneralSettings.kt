/*
 * Wraps four counters and timestamps as private Long delegates behind @JvmStatic getter and setter
 * pairs. Java code can then call static methods such as GeneralSettings.getLaunchCount(), while
 * each call still reads or writes the preference directly.
 */
package yo.lib.mp.model.options

/**
 * Book-keeping values (not user options), so writes do not dispatch Options.onChange.
 * userRootDomain is the server choice of the server-domain dialog; null means "Auto".
 */
object GeneralSettings {
    /**
     * The false third argument turns off the onChange dispatch, and a key that was never stored
     * reads as 0.
     */
    private var activityStopTimestampPref by PrefLong("settings.activityStopTimestamp", 0L, false)
    private var activitySessionCountPref by PrefLong("settings.activitySessionCount", 0L, false)
    private var appDestroyTimestampPref by PrefLong("settings.appDestroyTimestamp", 0L, false)
    private var launchCountPref by PrefLong("settings.launchCount", 0L, false)

    /**
     * Writing null removes the key in SharedPreferences, so the next read gives null again, which
     * is the "Auto" choice.
     */
    var userRootDomain by PrefString("settings.userRootDomain", false)

    @JvmStatic
    fun getActivityStopTimestamp(): Long = activityStopTimestampPref

    @JvmStatic
    fun setActivityStopTimestamp(value: Long) {
        activityStopTimestampPref = value
    }

    @JvmStatic
    fun getActivitySessionCount(): Long = activitySessionCountPref

    @JvmStatic
    fun setActivitySessionCount(value: Long) {
        activitySessionCountPref = value
    }

    @JvmStatic
    fun getAppDestroyTimestamp(): Long = appDestroyTimestampPref

    @JvmStatic
    fun setAppDestroyTimestamp(value: Long) {
        appDestroyTimestampPref = value
    }

    @JvmStatic
    fun getLaunchCount(): Long = launchCountPref

    @JvmStatic
    fun setLaunchCount(value: Long) {
        launchCountPref = value
    }
}
