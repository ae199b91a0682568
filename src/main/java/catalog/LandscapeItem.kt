package catalog

/**
 * One landscape as a row of a category list.
 */
class LandscapeItem(val category: String, val id: String) {
    private var enabled = false
    var name: String = id
    var thumbnailUrl: String? = null

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    fun isEnabled(): Boolean = enabled

    override fun toString(): String = name
}
