/*
 * A unit of work that ThreadController.post can run.
 */
package runtime

abstract class UiTask {
    abstract fun run()
}
