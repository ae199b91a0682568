package app.landscape

import android.net.Uri
import android.view.View
import androidx.fragment.app.Fragment
import common.MpLog
import common.MpRunnable
import core.Logger
import core.Platform
import importer.LandscapeImportTask
import landscape.LandscapeLoadTask
import permission.PermissionCallback
import request.PermissionRequest
import rs.lib.mp.RsError
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskBuilder
import util.PermissionUtil
import yo.ui.DialogController
import yo.ui.LocationPermissionCallback

class MainFragment : Fragment() {

    /**
     * Hides the view on any event, whatever its payload.
     */
    class HideViewListener(private val view: View) : EventListener {
        override fun onEvent(event: Any?) {
            this.view.setVisibility(View.GONE)
        }
    }

    /**
     * The result counts as granted only if the array is non-empty and every entry is granted, so
     * an empty result reads as denied. The raw array is forwarded afterwards.
     */
    class PermissionResultCallback(private val permissionCallback: PermissionRequest) : PermissionCallback() {
        override fun onResult(grantResult: IntArray) {
            val callback = this.permissionCallback.callback as LocationPermissionCallback
            callback.onPermissionResult(grantResult.isNotEmpty() && PermissionUtil.allGranted(grantResult))
            callback.onResult(grantResult)
        }
    }

    /**
     * Posted action. It re-checks disposal because it can run after the fragment is gone. It
     * throws if the main location info is null.
     */
    class MainLocationAction(private val fragment: MainFragment) : () -> Unit {
        override fun invoke() {
            if (this.fragment.isDisposed()) {
                return
            }

            val location = fragment.getController().getModel().getLocationManager()
            val mainInfo = location.mainInfo
            if (mainInfo == null) {
                throw IllegalStateException("Required value was null.")
            } else {
                this.fragment.setLocationInfo(mainInfo)
            }
        }
    }

    object TestAppUpdateCallback : (RsError?) -> Unit {
        override fun invoke(e: RsError?) {
            MpLog.log("testAppUpdate(), callback")
        }
    }

    class FileTaskFinishListener : EventListener {
        fun onEvent(event: Event?) {
            MpLog.log("FilePurgeManager.runningFileTasks.finish")
        }

        /**
         * Typed listeners below use the same pattern: the untyped onEvent casts and delegates to
         * the typed overload.
         */
        override fun onEvent(event: Any?) {
            this.onEvent(event as Event?)
        }
    }

    class FileTaskStartListener : EventListener {
        fun onEvent(event: Event?) {
            Logger.log("FilePurgeManager.runningFileTasks.start")
        }

        override fun onEvent(event: Any?) {
            this.onEvent(event as Event?)
        }
    }

    /**
     * Ignores the dialog result.
     */
    class SilentSecondaryListener : EventListener {
        fun onEvent(event: DialogController.Result?) {
        }

        override fun onEvent(event: Any?) {
            this.onEvent(event as DialogController.Result?)
        }
    }

    class LandscapeImportTaskBuilder internal constructor(
        private val uri: Uri,
        private val fragment: MainFragment
    ) : TaskBuilder {
        override fun build(): Task {
            val importTask = LandscapeImportTask(uri.toString())
            val finishSignal: Signal = importTask.onFinishSignal
            // The finish listener is added before the task is returned, so it is in place before
            // the task can finish.
            finishSignal.add(ImportFinishListener(importTask, fragment))
            return importTask
        }

        class ImportFinishListener(
            private val importTask: LandscapeImportTask,
            private val fragment: MainFragment
        ) : EventListener {
            /**
             * Checks run in order: no id logs an error, then a cancelled task does nothing, then a
             * disposed fragment does nothing. Otherwise it loads and selects the new landscape.
             */
            fun onEvent(event: Event?) {
                val task = this.importTask
                val id = task.getLandscapeId()
                if (id == null) {
                    MpLog.error("landscape import error")
                } else if (this.importTask.isCancelled) {
                } else {
                    val mainFragment = this.fragment
                    if (!mainFragment.isDisposed()) {
                        val loadTask = fragment.landscapeLoadTask
                        // landscapeLoadTask tracks a single load. A running one is cancelled
                        // before it is replaced.
                        if (loadTask != null && loadTask.isRunning) {
                            loadTask.cancel()
                        }

                        MpLog.log("MainFragment", "importing landscape finished - $id")
                        val renderer = fragment.getController().getEngine().getStage().getRoot().getRenderer()
                        val info = LandscapeLoadTask(renderer, id)
                        fragment.landscapeLoadTask = info
                        info.showProgress = false
                        fragment.getController().getEngine().getTaskQueue().add(info, true)
                        // Selection is posted to the main thread and checks disposal again when it
                        // runs.
                        Platform.get().getMainThread().post(LandscapeSelectAction(fragment, id))
                    }
                }
            }

            override fun onEvent(event: Any?) {
                this.onEvent(event as Event?)
            }

            class LandscapeSelectAction(private val fragment: MainFragment, private val id: String) : () -> Unit {
                override fun invoke() {
                    if (this.fragment.isDisposed()) {
                        return
                    }

                    this.fragment.getController().getModel().getLocationManager().mainSelectLandscape(this.id)
                }
            }
        }
    }

    class LandscapeChangeAction(private val fragment: MainFragment, private val id: String) : () -> Unit {
        override fun invoke() {
            if (this.fragment.isDisposed()) {
                return
            }

            // Nothing to do when the landscape is already the resolved one
            if (this.fragment.getController().getModel().getLocationManager().mainResolvedId == this.id) {
                return
            }

            this.fragment.getLandscapeController().selectLandscape(this.id)
        }
    }

    class NavigationFinishListener internal constructor(private val fragment: MainFragment, private val uri: Uri) : EventListener {
        fun onEvent(event: Event?) {
            // onTaskFinished is called even for a disposed fragment. Only the intent handling is
            // skipped.
            this.fragment.onTaskFinished()
            if (this.fragment.isDisposed()) {
                return
            }

            this.fragment.handleIntent(this.fragment.uriToIntent(this.uri), true)
        }

        override fun onEvent(event: Any?) {
            this.onEvent(event as Event?)
        }
    }

    class NoOpListener : EventListener {
        override fun onEvent(event: Any?) {
            // do nothing
        }
    }

    class AliveCheckRunnable(private val fragment: MainFragment) : MpRunnable {
        override fun run() {
            if (this.fragment.isDisposed()) {
                return
            }

            // The delayed start runs only while the fragment is alive.
            this.fragment.onDelayedStart()
        }
    }

    class SilentEventListener : EventListener {
        fun onEvent(event: DialogController.Result?) {
        }

        override fun onEvent(event: Any?) {
            this.onEvent(event as DialogController.Result?)
        }
    }
}
