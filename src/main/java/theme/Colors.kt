package theme

object Colors {
    // Tint of the overflow menu icons (ARGB)
    const val ICON_TINT: Int = 0xFF5F6368.toInt()
}
