package yo.lib.mp.model.landscape

/**
 * The landscapes shipped with the app. Each row: short name (the id is NativeLandscapeIds.PREFIX + short
 * name), display name, manifest type, and whether it is a trial landscape of the full version.
 */
internal val NATIVE_LANDSCAPES: List<List<Any>> = listOf(
    listOf("village", "Village", "nature", false),
    listOf("valley", "Valley", "nature", false),
    listOf("seaside", "Seaside", "nature", true),
    listOf("airport", "Airport", "nature", true),
    listOf("station", "Station", "nature", true),
    listOf("mountain", "Mountain", "picture", false)
)
