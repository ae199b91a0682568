package menu

/**
 * One row of the overflow menu. type: 0 regular, 1 separator, 3 buy unlimited, 4 regular with the
 * icon's own colours. Colours are ARGB values, -1 for the default.
 */
class MenuItem(
    @JvmField val type: Int,
    @JvmField val key: String,
    @JvmField val title: String,
    @JvmField val iconName: String? = null
) {
    @JvmField var action: String? = key
    @JvmField var summary: String? = null
    @JvmField var emoji: String? = null
    @JvmField var bold = false
    @JvmField var skipTint = false
    var backgroundColor = -1L
    var textColor = -1L

    fun label(): String? = title
}
