package core

/**
 * The engine's work queue: work added is held until flush() runs it, in order.
 */
class Engine private constructor() {
    class Queue {
        private val items = ArrayList<Runnable>()

        fun add(work: Runnable) {
            items.add(work)
        }

        fun flush() {
            while (items.isNotEmpty()) {
                items.removeAt(0).run()
            }
        }
    }

    private val queue = Queue()

    fun getQueue(): Queue = queue

    companion object {
        private val instance = Engine()

        @JvmStatic
        fun getInstance(): Engine = instance
    }
}
