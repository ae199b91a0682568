/*
 * Holds general app flags and timestamps, each read and written straight through the preferences
 * by a delegate on every access, so nothing is cached in this object. Every write through a
 * delegate dispatches its preference key on Options.onChange.
 */
package yo.lib.mp.model.options

object GeneralOptions {
    var wasPhotoLandscapeMade by PrefBoolean("general.wasPhotoLandscapeMade", false)

    @JvmStatic
    var wasAnyLandscapeSelected by PrefBoolean("general.wasAnyLandscapeSelected", false)

    var rateClickedGmt by PrefLong("general.rateClickedGmt", 0L)

    var isImmersiveMode by PrefBoolean("general.immersiveMode", false)

    /** The free/full edition conflict alert is shown until the user turns it off. */
    var toShowUnlimitedVsFreeAlert by PrefBoolean("general.toShowUnlimitedVsFreeAlert", true)

    var toShowExitConfirmation by PrefBoolean("general.toShowExitConfirmation", true)

    var radarLastUseTimestamp by PrefLong("general.radarLastUseTimestamp", 0L)

    var notificationPermissionRequested by PrefBoolean("general.notificationPermissionRequested", false)

    val backgroundLocationDisabledGuide = BackgroundLocationDisabledGuide

    object BackgroundLocationDisabledGuide {
        var timestamp by PrefLong("general.backgroundLocationDisabledGuide.timestamp", 0L)
    }

    /**
     * Each id gets its own key, "general.featureSeen." plus the id, so this writes directly
     * instead of through a delegate and dispatches that same key itself.
     */
    fun markFeatureSeen(id: String) {
        prefs().edit().putBoolean("general.featureSeen.$id", true).apply()
        Options.onChange.dispatch("general.featureSeen.$id")
    }
}
