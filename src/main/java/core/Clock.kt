package core

/**
 * The app clock: time is the moment of the last tick.
 */
class Clock private constructor() {
    var time = System.currentTimeMillis()
        private set

    fun tick() {
        time = System.currentTimeMillis()
    }

    companion object {
        private val instance = Clock()

        @JvmStatic
        fun getInstance(): Clock = instance
    }
}
