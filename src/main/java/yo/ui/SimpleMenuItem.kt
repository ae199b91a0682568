package yo.ui

/**
 * A list row known by its id; the list shows its title.
 */
class SimpleMenuItem(val id: String, val title: String) {
    override fun toString(): String = title
}
