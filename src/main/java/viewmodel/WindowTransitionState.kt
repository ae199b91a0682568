package viewmodel

import data.ArgumentMap

/**
 * Asks the host to open window windowId (9 location properties, 12 location settings, 13 speech).
 */
class WindowTransitionState(val windowId: Int, val params: ArgumentMap? = null)
