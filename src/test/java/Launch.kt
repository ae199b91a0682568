/*
 * Runs as a Robolectric test that builds a launch intent from system properties, starts
 * MainActivity with it, runs the main looper, and reports what is showing. printScreen walks the
 * window's views, the latest dialog, the latest toast, and every activity started since. save
 * renders the decor view into a PNG. The helpers are companion functions, so other code can call
 * them without an instance.
 */
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import java.io.File
import java.io.FileOutputStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import runtime.DebugFlags
import yo.activity.MainActivity

/**
 * The start: plays the host. It launches MainActivity with the intent given by the system
 * properties launch.action, launch.data, launch.type and launch.extras (key=value,...), as a
 * debug build with launch.debug=true, lets the main looper run, prints what the screen shows and
 * saves target/launch.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @Test
    fun launch() {
        // Without launch.action, the intent is a plain main start.
        val intent = Intent(System.getProperty("launch.action") ?: Intent.ACTION_MAIN)
        // An empty value counts as missing.
        System.getProperty("launch.data")?.takeIf { it.isNotEmpty() }?.let { intent.data = Uri.parse(it) }
        System.getProperty("launch.type")?.takeIf { it.isNotEmpty() }?.let { intent.type = it }
        // Entries without '=' are dropped. For example, "a=1,b=true,c" gives a string extra a of
        // "1", a boolean extra b of true, and ignores c.
        System.getProperty("launch.extras")?.split(",")?.filter { it.contains("=") }?.forEach {
            // limit = 2 keeps any further '=' inside the value, so "u=x=y" sets u to "x=y".
            val (key, value) = it.split("=", limit = 2)
            when (value) {
                "true", "false" -> intent.putExtra(key, value.toBoolean())
                else -> intent.putExtra(key, value)
            }
        }
        // launch.debug=true stands for the debug build type; a plain start is a release build
        DebugFlags.isDebug = System.getProperty("launch.debug") == "true"
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        // Runs queued and delayed main-looper work within ten seconds, so posted steps such as the
        // search's onOpened have run before the screen is read.
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS)
        val activity = controller.get()
        println("=== Launch: ${intent.action} ${intent.data ?: ""}")
        printScreen(activity)
        save(activity.window.decorView, File("target/launch.png"))
    }

    companion object {
        fun printScreen(activity: Activity) {
            println("--- visible texts")
            texts(activity.window.decorView).forEach { println("  $it") }
            val dialog = ShadowDialog.getLatestDialog()
            // Only a dialog still showing is printed; a dismissed latest dialog is skipped.
            if (dialog != null && dialog.isShowing) {
                println("--- dialog")
                if (dialog is AlertDialog) {
                    println("  title: " + shadowOf(dialog).title)
                    println("  message: " + shadowOf(dialog).message)
                    // Any failure while reading the items is swallowed, and then no items are
                    // printed.
                    runCatching { shadowOf(dialog).items }.getOrNull()?.forEach { println("  item: $it") }
                }
                dialog.window?.decorView?.let { v -> texts(v).forEach { println("  $it") } }
            }
            if (ShadowToast.shownToastCount() > 0) {
                println("--- toast: " + ShadowToast.getTextOfLatestToast())
            }
            val shadow = shadowOf(activity)
            // Takes started intents off the queue one at a time, so each is printed once and a
            // later call sees only newer starts.
            while (true) {
                val started = shadow.nextStartedActivity ?: break
                println("--- started: $started extras=${started.extras?.keySet()?.associateWith { started.extras?.get(it) }}")
            }
        }

        fun texts(view: View): List<String> {
            // A view that is not visible hides its whole subtree, so nothing below it is
            // collected.
            if (view.visibility != View.VISIBLE) return emptyList()
            val out = ArrayList<String>()
            if (view is TextView && view.text.isNotEmpty()) out.add(view.text.toString())
            // A ListView's rows are built from its adapter instead of read from its children, so
            // rows not yet laid out still appear.
            if (view is ListView) {
                for (i in 0 until view.adapter.count) {
                    out.addAll(texts(view.adapter.getView(i, null, view)))
                }
            } else if (view is ViewGroup) {
                for (i in 0 until view.childCount) out.addAll(texts(view.getChildAt(i)))
            }
            return out
        }

        fun save(view: View, file: File) {
            // A view not laid out has size 0, which createBitmap rejects; such a view yields a 1x1
            // image.
            val width = view.width.coerceAtLeast(1)
            val height = view.height.coerceAtLeast(1)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            view.draw(android.graphics.Canvas(bitmap))
            // Creates target/ if it is missing; each run overwrites the file.
            file.parentFile?.mkdirs()
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("--- screenshot: ${file.path} (${width}x$height)")
        }
    }
}
