package yo.lib.mp.model.location

/**
 * The locations shipped with the app; the first is the default home. Each row: id, name, region,
 * latitude, longitude, time zone (hours from GMT).
 */
object KnownLocations {
    @JvmField
    val ROWS: List<List<Any>> = listOf(
        listOf("gn:2643743", "London", "United Kingdom", 51.50853, -0.12574, 0f),
        listOf("gn:524901", "Moscow", "Russia", 55.75222, 37.61556, 3f),
        listOf("gn:498817", "Saint Petersburg", "Russia", 59.93863, 30.31413, 3f),
        listOf("gn:703448", "Kyiv", "Ukraine", 50.45466, 30.5238, 2f),
        listOf("gn:2988507", "Paris", "France", 48.85341, 2.3488, 1f),
        listOf("gn:5128581", "New York", "United States", 40.71427, -74.00597, -5f),
        listOf("gn:1850147", "Tokyo", "Japan", 35.6895, 139.69171, 9f)
    )

    const val DEFAULT_HOME_ID = "gn:2643743"
}
