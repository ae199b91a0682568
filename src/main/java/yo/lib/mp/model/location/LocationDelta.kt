package yo.lib.mp.model.location

/** What changed for a window's location: all (another main location) or info (its info). */
class LocationDelta(var all: Boolean = false, var info: Boolean = false)
