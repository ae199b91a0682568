/*
 * Defines the task lifecycle that every task class shares. Flags move from started to finished,
 * and each signal receives a TaskEvent that wraps the task.
 */
package rs.lib.mp.task

import rs.lib.mp.RsError
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

class TaskEvent(private val task: Task) : Event("finish") {
    fun task(): Task = task
}

/**
 * A unit of work: start() runs doStart(), which ends with done() or errorFinish(). Cancel, done
 * and error all finish the task once and dispatch onFinishSignal.
 */
open class Task {
    val onStartSignal = Signal<TaskEvent>()
    val onFinishSignal = Signal<TaskEvent>()
    var isStarted = false
        private set
    var isFinished = false
        private set
    var isCancelled = false
        private set
    var error: RsError? = null
        private set
    val isRunning: Boolean
        get() = isStarted && !isFinished
    /**
     * For example, after errorFinish the task is finished but has an error, so isSuccess is false;
     * after cancel, isCancelled makes it false.
     */
    val isSuccess: Boolean
        get() = isFinished && !isCancelled && error == null

    fun start() {
        // A task runs only once: a second start() throws IllegalStateException.
        check(!isStarted) { "Task already started" }
        isStarted = true
        onStartSignal.dispatch(TaskEvent(this))
        doStart()
    }

    fun cancel() {
        // cancel, done and errorFinish all return at once on a finished task, so only the first
        // one to run decides the outcome.
        if (isFinished) return
        isCancelled = true
        doCancel()
        finish()
    }

    fun done() {
        if (isFinished) return
        finish()
    }

    fun errorFinish(e: RsError) {
        if (isFinished) return
        error = e
        finish()
    }

    protected open fun doStart() {
    }

    protected open fun doCancel() {
    }

    private fun finish() {
        // The flag is set before the dispatch, so listeners already see the final state.
        isFinished = true
        onFinishSignal.dispatch(TaskEvent(this))
    }
}

interface TaskBuilder {
    fun build(): Task
}
