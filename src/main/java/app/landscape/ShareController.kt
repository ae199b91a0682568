/*
 * Runs the share flow for a main fragment. A menu offers a screenshot, a square screenshot on
 * portrait tablets, and, for picture landscapes, a landscape file or a link text. A screenshot
 * export is a composite task with three parts: a description text and a JPEG, both built from work
 * on the GL thread and then the main thread, and, for remote or native landscapes, a short dynamic
 * link. Its finish listener builds the subject and text and opens a send chooser. The progress
 * dialog and the sharing and cancelRequested flags are shared by the menu, the task callbacks and
 * the dialog's cancel path.
 */
package app.landscape

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.core.content.FileProvider
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import runtime.DebugFlags
import core.Logger
import runtime.UiTask
import ui.ActivityResultController
import locale.Localizer
import locale.LocaleNames
import rs.lib.mp.RsError
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.AsyncTask
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.TaskEvent
import runtime.Threads
import rs.lib.mp.time.Moment
import host.App
import analytics.ErrorReporter
import engine.ScreenCapture
import yo.host.worker.WorkerExecutors
import yo.lib.mp.model.Store
import yo.lib.mp.model.StoreUtil
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.landscape.NativeLandscapeIds
import yo.lib.mp.model.location.moment.MomentModel
import yo.lib.mp.model.weather.WeatherUtil
import platform.DeviceInfo
import diagnostics.Tracer
import files.FileShare
import timing.TimeUtil
import locale.Formatter

class ShareController(private val fragment: MainFragment) {
    /**
     * The most recently started export; a dialog cancel and dispose cancel it.
     */
    private var currentTask: AsyncTask? = null
    /**
     * True from showProgress until showError or a dialog cancel; share() refuses to open the menu
     * while it is set.
     */
    private var sharing = false
    /**
     * Set by a dialog cancel and cleared by showProgress; captureScreenshot checks it after
     * rendering and again after capture.
     */
    private var cancelRequested = false
    private var progressDialog: AlertDialog? = null
    /**
     * Render mode given to the landscape view for one capture, where 2 also makes the capture
     * square. The menu sets it before startExport, and shareScreenshotWithText uses whatever value
     * is left.
     */
    private var squareMode = 1
    private var suspended = false

    /**
     * Finish handler for the location export. On success the share text is the description plus a
     * download line, whose link is the short link when that subtask succeeded and the store's
     * short download URL otherwise.
     */
    private val taskListener = object : AsyncTask.OnFinishListener {
        override fun onFinish(event: TaskEvent) {
            val task = event.task() as ExportLocationScreenshotTask
            // A cancelled export returns before showError; the cancel has reset the progress
            // dialog and the sharing flag.
            if (task.isCancelled) return
            // Called on success and failure alike so the dialog closes and sharing resets; it
            // toasts only when the error is non-null.
            showError(task.error)
            if (task.error != null) return
            var text = task.descriptionTask.description ?: error("Required value was null.")
            val info = fragment.win.model.location.mainInfo ?: error("Required value was null.")
            val name = info.name
            // Subject is the translated app title, a colon and the main location's name.
            val subject = Localizer.translate("YoWindow Weather") + ": " + name
            var url = StoreUtil.getShortDownloadFreeUrl()
            val shortLinkTask = task.shortLinkTask
            // The short-link subtask may be absent or may not have succeeded, and in either case
            // the fallback URL stays.
            if (shortLinkTask != null && shortLinkTask.isSuccess) {
                url = shortLinkTask.url ?: error("Required value was null.")
            }
            text = text + "\n" + Localizer.translate("Download YoWindow Weather") + " " + url
            val uri = task.screenshotTask.uri ?: error("Required value was null.")
            launchShareIntent(uri, subject, text)
        }
    }

    private val cancelListener = DialogInterface.OnCancelListener { dialog ->
        onProgressCancelled(dialog)
    }

    /**
     * Runs when the cancelable progress dialog is cancelled. The dialog is already closing, so it
     * is only dropped here, not dismissed.
     */
    private fun onProgressCancelled(dialog: DialogInterface) {
        // Cancels the task and sets the flag that captureScreenshot polls; sharing can start again.
        currentTask?.cancel()
        cancelRequested = true
        progressDialog = null
        sharing = false
    }

    /**
     * Ends the progress state. Every finish handler calls it first, before it checks the error.
     */
    private fun showError(error: RsError?) {
        progressDialog?.dismiss()
        progressDialog = null
        sharing = false
        if (error != null) {
            // The toast shows a generic translated text, not the error's own message.
            Toast.makeText(fragment.activity, Localizer.translate("Error"), Toast.LENGTH_SHORT).show()
        }
    }

    private fun getHostActivity(): Activity = fragment.requireActivity()

    /**
     * Marks sharing as started and clears any earlier cancel before a task starts. The dialog
     * shows only a message, and cancelling it goes to onProgressCancelled.
     */
    private fun showProgress() {
        sharing = true
        cancelRequested = false
        val builder = AlertDialog.Builder(getHostActivity())
        builder.setMessage(Localizer.translate("Please wait...")).setCancelable(true).setTitle("YoWindow")
        builder.setOnCancelListener(cancelListener)
        val dialog = builder.create()
        dialog.show()
        progressDialog = dialog
    }

    /**
     * Keys and labels are kept in parallel lists so the clicked index maps back to a key; on a
     * portrait tablet showing a picture landscape the keys are square, screenshot, file.
     */
    private fun showShareMenu() {
        val keys = mutableListOf("screenshot")
        val labels = mutableListOf(Localizer.translate("Screenshot"))
        val orientation = fragment.resources.configuration.orientation
        // Square is inserted at the front only on a tablet in portrait, using the orientation read
        // when the menu opens.
        if (DeviceInfo.isTablet() && orientation == Configuration.ORIENTATION_PORTRAIT) {
            keys.add(0, "square")
            labels.add(0, Localizer.translate("Square"))
        }

        // Reads the main landscape info from the render view's landscape collection, not from the
        // selected location.
        val info = fragment.win.renderModel().landscapeView().landscapeHolder().landscapeContext().landscapeSet().landscapeCollection().mainInfo
        if (info.manifest.type == "picture") {
            keys.add("file")
            labels.add(Localizer.translate("Landscape file"))
        }

        val id = info.id ?: error("Required value was null.")
        // Local and content-URL landscapes are shared as the file itself; any other picture
        // landscape is shared as a text linking to its file on the server.
        val isLocal = LandscapeInfo.isLocal(id) || LandscapeInfo.isContentUrl(id)
        val builder = AlertDialog.Builder(fragment.activity)
        builder.setTitle(Localizer.translate("Share"))
        builder.setItems(labels.toTypedArray()) { dialog, which ->
            val key = keys[which]
            if ("file" == key) {
                if (isLocal) {
                    shareAsFile()
                } else {
                    shareLandscapeText(info)
                }
                return@setItems
            }
            if ("square" == key) {
                // The orientation was captured when the menu opened, and the square entry exists
                // only for that same case, so choosing it always yields mode 2.
                squareMode = 1
                if (DeviceInfo.isTablet() && orientation == Configuration.ORIENTATION_PORTRAIT) {
                    squareMode = 2
                }
                startExport()
                return@setItems
            }
            if ("screenshot" == key) {
                squareMode = 1
                startExport()
            }
        }
        builder.show()
    }

    /**
     * Sends one JPEG with subject and text through a chooser whose list of extra initial intents
     * is empty. onBeforeNativeWindowOpen runs before the chooser is started.
     */
    private fun launchShareIntent(uri: Uri, subject: String, text: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "image/jpeg"
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.putExtra(Intent.EXTRA_TEXT, text)
        val extra = arrayListOf<Intent>()
        val chooser = Intent.createChooser(intent, Localizer.translate("Share"))
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extra.toTypedArray())
        Logger.log("openSharingScreenshotIntent(), before native-window open")
        fragment.onBeforeNativeWindowOpen()
        val activityResultController = fragment.activityResultController
        // A listener for this launch's result only; onSharingFinished is called when it is true.
        activityResultController.onResult.addOnce(object : EventListener<ActivityResultController.Result> {
            override fun onEvent(value: ActivityResultController.Result?) {
                if (value != null) {
                    // args[0] is cast to Boolean, so a result whose first argument is not a
                    // Boolean throws here.
                    val isAfterNativeWindow = value.args[0] as Boolean
                    if (isAfterNativeWindow) {
                        fragment.onSharingFinished()
                    }
                }
            }
        })
        activityResultController.start(fragment, chooser)
    }

    /**
     * Runs on the GL thread, posted by ExportScreenshotFileTask. It renders one frame in
     * squareMode, restores mode 0 and reads pixels from the render target's origin. Returns null
     * if a cancel arrived during the render or the capture.
     */
    private fun captureScreenshot(): Bitmap? {
        val renderModel = fragment.win.renderModel()
        val landscapeView = renderModel.landscapeView()
        val frameRenderer = renderModel.frameRenderer()
        landscapeView.renderMode = squareMode
        landscapeView.render()
        frameRenderer.onDrawFrame(null)
        // The mode is restored before the cancel check, so a cancelled capture does not leave the
        // view in the export render mode.
        landscapeView.renderMode = 0
        if (cancelRequested) return null
        val renderTarget = renderModel.renderTarget()
        var width = renderTarget.width()
        var height = renderTarget.height()
        // Square mode captures a width-by-width area
        if (squareMode == 2) height = width
        val screenshot = ScreenCapture.capture(0, 0, width, height)
        if (cancelRequested) return null
        screenshot.setHasAlpha(false)
        return screenshot
    }

    /**
     * Reached from the menu only for picture landscapes with a local or content id; the two checks
     * throw rather than share any other landscape.
     */
    private fun shareAsFile() {
        Tracer.mark()
        val renderModel = fragment.win.renderModel()
        val landscapeView = renderModel.landscapeView()
        val info = landscapeView.landscapeHolder().landscapeContext().landscapeSet().landscapeCollection().mainInfo
        if (info.manifest.type != "picture") {
            throw IllegalStateException("Not a picture")
        }
        val id = info.id ?: error("Required value was null.")
        if (id.startsWith("http")) {
            throw IllegalStateException("Do not share remote landscapes as a file anymore")
        }
        val intent = createFileIntent(getHostActivity(), info)
        fragment.onBeforeNativeWindowOpen()
        val activityResultController = fragment.activityResultController
        activityResultController.onResult.addOnce(object : EventListener<ActivityResultController.Result> {
            override fun onEvent(value: ActivityResultController.Result?) {
                if (value != null) {
                    val isAfterNativeWindow = value.args[0] as Boolean
                    if (isAfterNativeWindow) {
                        fragment.onSharingFinished()
                    }
                }
            }
        })
        activityResultController.start(fragment, intent)
    }

    /**
     * Builds a plain and an HTML text with the same two links, the app download and the landscape
     * file. For example, short id abc gives the base URL followed by /abc/landscape.yla.
     */
    private fun shareLandscapeText(info: LandscapeInfo) {
        Tracer.mark()
        var subject = Localizer.translate("YoWindow Weather") + " | " + Localizer.translate("Landscape")
        val name = info.manifest.name
        val id = info.id ?: error("Required value was null.")
        // The landscape name is appended to the subject only when the manifest has one.
        if (name != null) subject = subject + " | " + name
        val shortId = LandscapeServer.getShortId(id)
        val url = LandscapeServer.LANDSCAPE_BASE_URL + "/" + shortId + "/landscape.yla"
        val text = Localizer.translate("YoWindow Weather app required to open the landscape.") + "\n" + Localizer.translate("Download YoWindow Weather") + " https://links.example/app\n" + Localizer.translate("Landscape file") + " " + url + "\n        \n"
        var htmlText = ("""
            ${Localizer.translate("YoWindow Weather app required to open the landscape.")}
            <br/><a href="https://links.example/app">${Localizer.translate("Download YoWindow Weather")}</a>
            <br/>
            <br/><a href="$url">${Localizer.translate("Landscape file")}</a>
            """).trimIndent()
        val title = Localizer.translate("Share")
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, text)
        intent.putExtra(Intent.EXTRA_HTML_TEXT, htmlText)
        // One MIME type: the HTML form rides along in EXTRA_HTML_TEXT for receivers that read it.
        intent.type = "text/plain"
        // The new-task flag is set on the inner send intent, which is then wrapped in a chooser.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        fragment.onBeforeNativeWindowOpen()
        val activityResultController = fragment.activityResultController
        activityResultController.onResult.addOnce(object : EventListener<ActivityResultController.Result> {
            override fun onEvent(value: ActivityResultController.Result?) {
                if (value != null) {
                    val isAfterNativeWindow = value.args[0] as Boolean
                    if (isAfterNativeWindow) {
                        fragment.onSharingFinished()
                    }
                }
            }
        })
        val intentChooser = Intent.createChooser(intent, title)
        activityResultController.start(fragment, intentChooser)
    }

    fun pause() {
        suspended = true
    }

    /**
     * Cancels the running export and closes the dialog; the sharing flag is left as it is.
     */
    fun dispose() {
        currentTask?.cancel()
        progressDialog?.dismiss()
        progressDialog = null
    }

    fun share() {
        // Asserts that share() runs on the main thread, where the dialogs and the flags are used.
        Threads.main().assertThread()
        // A second request while an export is running is ignored; sharing is cleared in
        // showError and on cancel.
        if (sharing) {
            Logger.log("Share requested while sharing, skipped")
            return
        }
        showShareMenu()
    }

    /**
     * Resolves the landscape for the selected location, which decides whether a short link is
     * fetched; it throws if no info exists for the resolved id.
     */
    fun startExport() {
        showProgress()
        val locationManager = App.get().model.locationManager
        val info = LandscapeInfoCollection.getOrNull(YoModel.landscapeManager.resolveLandscapeIdForLocationId(locationManager.selectedId))
            ?: error("Required value was null.")
        val task = ExportLocationScreenshotTask(info)
        task.onFinishCallback = taskListener
        task.start()
        currentTask = task
    }

    /**
     * Exports only the screenshot, with a subject and message from the caller and no description
     * or short link. It uses the current squareMode.
     */
    fun shareScreenshotWithText(subject: String, message: String) {
        val exportTask = ExportScreenshotFileTask()
        exportTask.onFinishCallback = object : AsyncTask.OnFinishListener {
            override fun onFinish(event: TaskEvent) {
                val task = event.task() as ExportScreenshotFileTask
                if (task.isCancelled) return
                showError(task.error)
                if (task.error != null) return
                val uri = task.uri ?: error("Required value was null.")
                launchShareIntent(uri, subject, message)
            }
        }
        // Progress is shown before the start so that sharing is already set while the task runs.
        showProgress()
        exportTask.start()
        currentTask = exportTask
    }

    /**
     * The dynamic-link request is created when this object is constructed, so it is already under
     * way before doStart; doStart only attaches the completion listener.
     */
    inner class CreateShortLinkTask(private val info: LandscapeInfo) : AsyncTask() {
        var url: String? = null
        private val landscapeId = info.id ?: error("Required value was null.")
        private val task: Task<ShortDynamicLink> = createShortLink(landscapeId)

        override fun doStart() {
            // Not bound to the host activity, which would drop the listener when it stops and
            // leave this task unfinished; a cancel on destroy is checked instead.
            task.addOnCompleteListener(object : OnCompleteListener<ShortDynamicLink> {
                override fun onComplete(task: Task<ShortDynamicLink>) {
                    // A cancelled task ignores the link result and calls neither done nor
                    // errorFinish.
                    if (isCancelled) return
                    if (!task.isSuccessful) {
                        errorFinish(RsError("error", Localizer.translate("Error")))
                        return
                    }
                    val shortLink =  task.result?.shortLink
                    val flowchartLink = if (DebugFlags.isDebug) task.result?.previewLink else null
                    url = shortLink.toString()
                    done()
                }
            })
        }
    }

    /**
     * Builds the share description on the GL thread, then finishes on the main thread, and checks
     * for a cancel before each step.
     */
    inner class DescriptionTask : AsyncTask() {
        var description: String? = null

        /**
         * Titles the location by moment. A live moment keeps the plain title, and today or
         * tomorrow wraps it in a forecast phrase. Other dates get a weekday and date when the
         * moment lies in the forecast range, and otherwise get ", <short month> <day>" appended.
         */
        private fun buildDescription(model: MomentModel): String {
            val moment: Moment = model.moment
            val locationInfo = model.location.requireInfo()
            var name = locationInfo.formatTitle()
            if (moment.isLive()) {
                // A live moment keeps the plain location title
            } else if (moment.isToday()) {
                name = Localizer.format("Today in {0} (forecast)", name)
            } else if (moment.isTomorrow()) {
                name = Localizer.format("Tomorrow in {0} (forecast)", name)
            } else {
                val resolvedTime = moment.localTime()
                var time = moment.gmtTime()
                val dateMonthAndDay = LocaleNames.shortMonths().get(TimeUtil.month(resolvedTime)) + " " + TimeUtil.day(resolvedTime)
                val gmtRange = model.location.weather.forecast.gmtRange
                // The GMT time is tested against the forecast's GMT range, while the labels use
                // the local time.
                if (gmtRange != null && gmtRange.contains(time)) {
                    // The weekday value is reduced by one before it indexes the weekday names.
                    val weekday = LocaleNames.weekdays().get(TimeUtil.weekday(resolvedTime) - 1)
                    name = Localizer.format("Weather forecast for {0} in {1}", "$weekday ($dateMonthAndDay)", name)
                } else {
                    name += ", " + dateMonthAndDay
                }
            }

            val weather = model.weather
            // A weather line is added only when weather is present; the temperature and the sky
            // description are each optional.
            if (weather.have) {
                val value = weather.temperature
                var text = ""
                if (value.isProvided) {
                    text += Formatter.format("temperature", value.value, true)
                }
                if (weather.sky.description.isProvided) {
                    text += ", " + WeatherUtil.formatDescription(weather)
                }
                // trimIndent drops the first and last blank lines and leaves a leading newline, so
                // the weather text is appended on a new line below the title.
                name += """

                ${text}
                """.trimIndent()
            }

            return name
        }

        /**
         * The moment model is read on the GL thread and done() is called on the main thread.
         */
        override fun doStart() {
            val win = fragment.win
            win.glThread.post(object : UiTask() {
                override fun run() {
                    if (isCancelled) return
                    val model = win.model.momentModel
                    description = buildDescription(model)
                    Threads.main().launch {
                        if (!isCancelled) {
                            done()
                        }
                    }
                }
            })
        }
    }

    /**
     * Captures the bitmap on the GL thread and writes the file on the main thread, where it also
     * finishes the task.
     */
    private inner class ExportScreenshotFileTask : AsyncTask() {
        var uri: Uri? = null
            private set

        override fun doStart() {
            val threadQueue = fragment.win.glThread
            threadQueue.post(object : UiTask() {
                override fun run() {
                    if (isCancelled) return
                    val bitmap = captureScreenshot()
                    Threads.main().launch {
                        if (!isCancelled) {
                            writeScreenshotFile(bitmap ?: error("Required value was null."))
                        }
                    }
                }
            })
        }

        /**
         * Prefers the external cache directory and falls back to the internal one. The fixed file
         * name means each export replaces the previous one, which is deleted first, and the JPEG
         * is written at quality 100.
         */
        private fun writeScreenshotFile(bitmap: Bitmap) {
            val context = fragment.requireContext()
            var cacheDir = context.getExternalCacheDir()
            if (cacheDir == null) {
                cacheDir = context.getCacheDir()
            }
            if (cacheDir == null) {
                error("Required value was null.")
            }
            val path = cacheDir.toString() + "/yowindow_screenshot.jpg"
            val file = File(path)
            if (file.exists()) {
                file.delete()
            }
            try {
                compressToFile(bitmap, Bitmap.CompressFormat.JPEG, 100, file.absolutePath)
            } catch (e: Exception) {
                Logger.warn("file save error..." + "\n" + e)
                // The bitmap is recycled on both the failure and the success path once compression
                // is over.
                bitmap.recycle()
                errorFinish(RsError("error", Localizer.translate("Error")))
                return
            }
            bitmap.recycle()
            var uri = Uri.fromFile(java.io.File(file.absolutePath))
            // From Android N on, the file URI is replaced by a FileProvider content URI, because
            // file URIs cannot be passed to other apps there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    uri = FileProvider.getUriForFile(context, "yo.app.fileprovider", java.io.File(file.absolutePath))
                } catch (t: IllegalArgumentException) {
                    val details = String.format("file=%s,exists=%b,isFile=%b", file.absolutePath, file.exists(), file.isFile)
                    ErrorReporter.report(IllegalStateException("Unable to share screenshot: $details"))
                    errorFinish(RsError("error", Localizer.translate("Error")))
                    return
                }
            }
            this@ExportScreenshotFileTask.uri = uri
            done()
        }

        @Throws(IOException::class)
        private fun compressToFile(bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int, filePath: String?) {
            FileOutputStream(filePath).use { fOut ->
                bitmap.compress(format, quality, fOut)
                fOut.flush()
            }
        }
    }

    /**
     * Groups the description task and the screenshot task, plus the short-link task when the
     * landscape id is remote or native.
     */
    private inner class ExportLocationScreenshotTask(private val info: LandscapeInfo) : CompositeTask() {
        val descriptionTask = DescriptionTask()
        val screenshotTask = ExportScreenshotFileTask()
        var shortLinkTask: CreateShortLinkTask? = null
            private set

        override fun doInit() {
            add(descriptionTask)
            add(screenshotTask)
            // Short links are not fetched for this one store value.
            if (YoModel.store != Store.HUAWEI) {
                val id = info.id ?: error("Required value was null.")
                if (LandscapeInfo.isRemote(id) || LandscapeInfo.isNative(id)) {
                    val createShortLinkTask = CreateShortLinkTask(info).also { shortLinkTask = it }
                    add(createShortLinkTask, true)
                }
            }
        }
    }

    companion object {
        /**
         * Builds a share intent for the landscape's file URI under the same provider authority
         * used for screenshots.
         */
        fun createFileIntent(context: Context, landscapeInfo: LandscapeInfo): Intent {
            return FileShare.intentFor(FileShare.fileUri(context, landscapeInfo, "yo.app.fileprovider"))
        }

        /**
         * Suspends on a rendezvous channel until the completion listener, run on the main worker
         * executor, sends to it. It then reads the link, logging the error and returning null when
         * reading the result throws, as a failed task does.
         */
        fun fetchShortLinkAsync(landscapeId: String): Deferred<Uri?> {
            return MainScope().async {
                val channel = Channel<Unit>(Channel.RENDEZVOUS)
                val task = createShortLink(landscapeId)
                task.addOnCompleteListener(WorkerExecutors.main()) { completeDeferred(channel, it) }
                channel.receive()
                var result: Uri? = null
                try {
                    result = task.result.shortLink
                } catch (t: Exception) {
                    Logger.error(t)
                }
                result
            }
        }

        private fun completeDeferred(channel: Channel<Unit>, task: Task<*>) {
            channel.trySend(Unit)
        }

        /**
         * A native id is first turned into a server URL through its short id. Any other id is
         * parsed as given, and the link asks for a short suffix.
         */
        fun createShortLink(landscapeId: String): Task<ShortDynamicLink> {
            var landscapeId = landscapeId
            if (LandscapeInfo.isNative(landscapeId)) {
                val shortId = NativeLandscapeIds.findShortId(landscapeId)
                landscapeId = LandscapeServer.LANDSCAPE_BASE_URL + "/" + shortId
            }

            val androidBuilder = DynamicLink.AndroidParameters.Builder()
            androidBuilder.setMinimumVersion(844)
            return FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(landscapeId))
                .setDomainUriPrefix("https://links.example")
                .setAndroidParameters(androidBuilder.build())
                .setIosParameters(DynamicLink.IosParameters.Builder("com.example.ios.app").build())
                .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
        }
    }
}
