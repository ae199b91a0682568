package yo.lib.mp.model.location

object LocationId {
    /** "gn:524901" gives "524901"; null stays null. */
    fun stripGnOrNull(id: String?): String? = id?.removePrefix("gn:")
}
