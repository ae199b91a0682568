package rs.lib.mp.task

import android.os.Handler
import android.os.Looper
import rs.lib.mp.thread.ThreadController

class DelayTask(private val delayMs: Long) : Task() {
    private val handler = Handler(Looper.getMainLooper())
    private val finish = Runnable { done() }

    override fun doStart() {
        handler.postDelayed(finish, delayMs)
    }

    override fun doCancel() {
        handler.removeCallbacks(finish)
    }
}

/**
 * Builds the inner task on the given thread, starts it there and finishes with it.
 */
class ThreadTask(private val thread: ThreadController, private val builder: () -> Task) : Task() {
    private var task: Task? = null

    override fun doStart() {
        thread.post {
            if (isFinished) return@post
            val inner = builder()
            task = inner
            inner.onFinishSignal.addOnce {
                val error = inner.error
                when {
                    inner.isCancelled -> cancel()
                    error != null -> errorFinish(error)
                    else -> done()
                }
            }
            inner.start()
        }
    }

    override fun doCancel() {
        task?.let { if (it.isRunning) it.cancel() }
    }
}

/**
 * Tasks run one at a time in the order they were added. A task added without autoStart takes its
 * turn but is started by its owner.
 */
class TaskQueue {
    private val queue = ArrayDeque<Pair<Task, Boolean>>()
    private var current: Task? = null

    fun add(task: Task, autoStart: Boolean = true) {
        queue.addLast(task to autoStart)
        if (current == null) next()
    }

    private fun next() {
        val (task, autoStart) = queue.removeFirstOrNull() ?: return run { current = null }
        current = task
        if (task.isFinished) return next()
        task.onFinishSignal.addOnce { next() }
        if (autoStart && !task.isStarted) task.start()
    }
}
