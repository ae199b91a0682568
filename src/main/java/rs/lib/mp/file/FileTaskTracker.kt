package rs.lib.mp.file

import rs.lib.mp.task.Task

/**
 * Holds the task that stands for the running file work; its start and finish signals tell when
 * file work begins and ends.
 */
object FileTaskTracker {
    private val task = Task()

    fun getTask(): Task = task
}
