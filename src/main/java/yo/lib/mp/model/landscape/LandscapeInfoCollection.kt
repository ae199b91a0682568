package yo.lib.mp.model.landscape

/** The known landscapes by id: the shipped ones, plus any put here later. */
object LandscapeInfoCollection {
    private var loaded: MutableMap<String, LandscapeInfo>? = null
    private val infos: MutableMap<String, LandscapeInfo>
        get() = loaded ?: load().also { loaded = it }

    fun reset() {
        loaded = null
    }

    private fun load(): MutableMap<String, LandscapeInfo> {
        val map = LinkedHashMap<String, LandscapeInfo>()
        for (row in NATIVE_LANDSCAPES) {
            val id = NativeLandscapeIds.PREFIX + row[0]
            val info = LandscapeInfo(id, LandscapeManifest(row[1] as String, row[2] as String), row[3] as Boolean)
            info.load()
            map[id] = info
        }
        return map
    }

    fun getOrNull(id: String): LandscapeInfo? = infos[id]

    /** The shipped landscapes, then the ones put here, in the order they came. */
    fun getAll(): List<LandscapeInfo> = infos.values.toList()

    fun put(info: LandscapeInfo) {
        infos[info.id] = info
    }
}
