package yo.lib.mp.model.landscape

object NativeLandscapeIds {
    // The id prefix of the shipped landscapes, as MainFragment.parseLandscapeId builds them
    const val PREFIX = "com.yowindow."

    /** The landscape a location shows until the user picks another. */
    const val DEFAULT_ID = PREFIX + "village"

    @JvmField
    val IDS: Array<String> = NATIVE_LANDSCAPES.map { PREFIX + it[0] }.toTypedArray()

    /** The id without PREFIX; ids that are not shipped give null. */
    fun findShortId(id: String): String? = if (IDS.contains(id)) id.removePrefix(PREFIX) else null
}
