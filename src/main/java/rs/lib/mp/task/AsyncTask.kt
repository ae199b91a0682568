/*
 * AsyncTask also reports its finish to one settable callback. CompositeTask chains child tasks:
 * each child is started from the finish listener of the child before it.
 */
package rs.lib.mp.task

open class AsyncTask : Task() {
    interface OnFinishListener {
        fun onFinish(event: TaskEvent)
    }

    var onFinishCallback: OnFinishListener? = null

    init {
        // The listener is added at construction, so a callback set at any time before the finish
        // still gets it.
        onFinishSignal.add { event -> if (event != null) onFinishCallback?.onFinish(event) }
    }
}

/**
 * Runs its children one after another and finishes after the last. A child's error fails the
 * whole unless that child was added as optional.
 */
open class CompositeTask : AsyncTask() {
    private val children = ArrayList<Pair<Task, Boolean>>()
    private var index = 0

    fun add(task: Task, optional: Boolean = false) {
        children.add(task to optional)
    }

    protected open fun doInit() {
    }

    override fun doStart() {
        doInit()
        next()
    }

    override fun doCancel() {
        // Only the current child can be running, so only that child is cancelled.
        children.getOrNull(index)?.first?.let { if (it.isRunning) it.cancel() }
    }

    private fun next() {
        if (isFinished) return
        // Once past the last child the composite finishes with done(); with no children, that
        // happens right after doInit().
        val (task, optional) = children.getOrNull(index) ?: return done()
        task.onFinishSignal.addOnce {
            val error = task.error
            when {
                isFinished -> Unit
                // A cancelled or failed child that is not optional cancels or fails the whole
                // composite; for an optional child the outcome is ignored and the chain moves to
                // the next child.
                task.isCancelled && !optional -> cancel()
                error != null && !optional -> errorFinish(error)
                else -> {
                    index++
                    next()
                }
            }
        }
        task.start()
    }
}
