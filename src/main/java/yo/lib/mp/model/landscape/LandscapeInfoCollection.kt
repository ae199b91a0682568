package yo.lib.mp.model.landscape

/** The known landscapes by id: the shipped ones, plus any put here later. */
object LandscapeInfoCollection {
    private val infos: MutableMap<String, LandscapeInfo> by lazy {
        val map = LinkedHashMap<String, LandscapeInfo>()
        for (row in NATIVE_LANDSCAPES) {
            val id = NativeLandscapeIds.PREFIX + row[0]
            val info = LandscapeInfo(id, LandscapeManifest(row[1] as String, row[2] as String), row[3] as Boolean)
            info.load()
            map[id] = info
        }
        map
    }

    fun getOrNull(id: String): LandscapeInfo? = infos[id]

    fun put(info: LandscapeInfo) {
        infos[info.id] = info
    }
}
