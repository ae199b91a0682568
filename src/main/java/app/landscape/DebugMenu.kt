/*
 * Builds a debug dialog from the items of DebugViewModel and runs the action tied to an item's id
 * when that item is tapped. The dialog is built on the first show() and kept in cachedDialog, so
 * later calls show the same dialog and list without preparing the items again.
 * DebugMenuItemListener receives the clicks, compares the tapped item's id with the known ids, and
 * calls back into DebugMenu's helpers or into the fragment, the app or the gl thread. Server names
 * typed into the input dialog are stored in DebugOptions, and the yo server name is also passed to
 * YoServer at once.
 */
package app.landscape

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import core.Logger
import diagnostics.MemoryUtil
import files.FileUtil
import locale.Localizer
import java.io.File
import platform.DeviceInfo
import platform.StorageUtil
import host.App
import yo.app.R
import yo.host.worker.CheckShowcaseVersionWorker
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.server.YoServer
import yo.tv.TvFragment
import yo.ui.DebugViewModel
import yo.ui.SimpleMenuItem
import yo.ui.SimpleMenuItemAdapter

class DebugMenu(host: OverflowMenuController) {
    private val host: OverflowMenuController = host
    /**
     * Obtained through ViewModelProviders scoped to host.fragment, so every DebugMenu built for
     * the same fragment works on the same DebugViewModel instance and its item list.
     */
    private val viewModel: DebugViewModel = ViewModelProviders.of(host.fragment).get(DebugViewModel::class.java)
    /**
     * Null until the first show(). After that, the same dialog, with the items it was built from,
     * is reused for the life of this DebugMenu.
     */
    private var cachedDialog: AlertDialog? = null

    /**
     * Builds the dialog lazily on the first call; each later call only shows the cached dialog
     * again.
     */
    fun show() {
        var dialog = cachedDialog
        if (dialog == null) {
            dialog = createDialog()
            cachedDialog = dialog
        }

        dialog.show()
    }

    /**
     * Looked up through host.fragment on each access rather than stored. The listener uses it to
     * reach the window's gl thread.
     */
    val controller: MainScreen
        get() = host.fragment.win

    private val activity: Activity
        get() = controller.activity

    /**
     * Inflates the debug layout, fills its list from the view model and wires clicks to
     * DebugMenuItemListener. The listener receives the dialog so that each action can dismiss it.
     */
    private fun createDialog(): AlertDialog {
        val context = host.fragment.requireContext()
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflater.inflate(R.layout.debug_dialog, null)
        // Must run before getItems() below, which reads the prepared list.
        viewModel.prepareItems()
        val builder = AlertDialog.Builder(context)
        builder.setView(view)
        val dialog: AlertDialog = builder.create()
        val fragment = host.fragment
        val listView = view.findViewById<ListView>(R.id.list)
        // The adapter gets an array copy of the items taken at this moment, so later changes to
        // the view model's list do not reach this dialog.
        val adapter = SimpleMenuItemAdapter(
            context,
            R.layout.debug_menu_item,
            R.id.menu_item_text,
            viewModel.getItems().toTypedArray()
        )
        listView.adapter = adapter
        listView.onItemClickListener = DebugMenuItemListener(listView, this, dialog, fragment)
        return dialog
    }

    /**
     * Deletes the landscape cache directory and two "appdata" directories, one under internal
     * files and one under app storage. Only the first deletion result is logged, and the toast
     * appears whatever the results were.
     */
    private fun cleanLandscapeCache() {
        val context = App.get().context
        var dir = File(LandscapeServer.getCachePath())
        val result = FileUtil.deleteDirectory(dir)
        Logger.log("cleanLandscapeCache(), after deleteDirectory(), dir=$dir, result=${result}")

        dir = File(context.getFilesDir(), "appdata")
        FileUtil.deleteDirectory(dir)

        dir = File(StorageUtil.getAppStorageDir(context), "appdata")
        FileUtil.deleteDirectory(dir)

        Toast.makeText(activity, "Cache cleaned", Toast.LENGTH_SHORT).show()
    }

    /**
     * Resets the purchase state held by the license manager: clears the unlimited and
     * people-unlock flags when they are set, and discards a running trial. Throws
     * IllegalStateException when the billing model is null.
     */
    private fun discardSubscriptions() {
        val model = YoModel
        val lm = model.licenseManager
        val billingModel = lm.billingModel ?: throw IllegalStateException("Required value was null.")

        if (billingModel.isUnlimitedSubscribed) {
            billingModel.isUnlimitedSubscribed = false
        }

        if (billingModel.isUnlockedForPeople) {
            billingModel.isUnlockedForPeople = false
        }

        if (lm.isTrial) {
            lm.discardTrial()
        }
    }

    /**
     * Opens a text-input dialog prefilled with the current server name for the given id. Only
     * yoServerId and mapServerId are accepted; any other id throws before the dialog is built.
     */
    private fun showServerInputDialog(id: String, title: String) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(title)
        val input = EditText(activity)
        input.inputType = InputType.TYPE_CLASS_TEXT
        val value: String
        when (id) {
            DebugViewModel.yoServerId -> {
                // A name stored in DebugOptions takes precedence; otherwise the name YoServer
                // currently uses is shown.
                value = DebugOptions.yoServerName ?: YoServer.getServerName()
            }
            DebugViewModel.mapServerId -> {
                // With no stored name, the value is derived from the radar base URL in the remote
                // config.
                value = DebugOptions.mapServerName
                ?: run {
                    // Strip the scheme and the root domain to get the bare server name
                    var server = YoModel.remoteConfig.forecaRadarBaseUrl
                    var index = server.indexOf("://")
                    if (index != -1) {
                        server = server.substring(index + 3)
                    }
                    // When "." followed by the root domain does not occur, the text after the
                    // scheme is kept whole, path included.
                    index = server.indexOf("." + YoModel.getRootDomain())
                    if (index != -1) {
                        server = server.substring(0, index)
                    }
                    server
                }
            }
            else -> {
                throw IllegalStateException("Unexpected id=$id")
            }
        }
        input.setText(value)
        builder.setView(input)
        // Saving happens only through the positive button. The text field is read at click time,
        // not when the dialog opens.
        builder.setPositiveButton("OK") { di, i -> onServerInputOk(id, input, di, i) }
        builder.setNegativeButton(Localizer.translate("Cancel")) { di, i -> onServerInputCancel(di, i) }
        val dialog: Dialog = builder.create()
        // Throws when the created dialog has no window, because the soft-input mode must be set on
        // it.
        val window = dialog.window ?: throw IllegalStateException("Required value was null.")
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.show()
        // The listener is attached after show() and before requestFocus(), so the focus gained on
        // the next line triggers the keyboard request.
        input.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> onInputFocusChange(view, hasFocus) }
        input.requestFocus()
    }

    private fun onServerInputOk(id: String, input: EditText, dialog: DialogInterface, i: Int) {
        val text = input.text.toString()
        saveServerInput(id, text)
    }

    private fun onServerInputCancel(dialog: DialogInterface, i: Int) {
        dialog.cancel()
    }

    private fun onInputFocusChange(view: View, hasFocus: Boolean) {
        // The keyboard call is posted to the view's queue instead of running inside the focus
        // callback. Gaining focus shows the keyboard, and losing it hides the keyboard.
        view.post { showKeyboard(hasFocus, view) }
    }

    /**
     * Shows the soft keyboard for the view with SHOW_IMPLICIT, or hides it using the view's window
     * token.
     */
    private fun showKeyboard(show: Boolean, view: View) {
        val inputMethodManager = this.activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (show) {
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        } else {
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * An empty entry becomes null, which clears the stored name. For the yo server the change is
     * applied at once, with "android1" used when the name is cleared; the map server name is only
     * stored.
     */
    private fun saveServerInput(id: String, text: String?) {
        var text = text
        if ("" == text) {
            text = null
        }
        if (id == DebugViewModel.yoServerId) {
            DebugOptions.yoServerName = text
            YoServer.setServerName(text ?: "android1")
        } else if (id == DebugViewModel.mapServerId) {
            DebugOptions.mapServerName = text
        }
    }

    /**
     * Click handler for the debug list. It holds the dialog so most actions can dismiss it, and
     * the fragment for actions that need a particular fragment type.
     */
    class DebugMenuItemListener(
        private val listView: ListView,
        private val menu: DebugMenu,
        private val dialog: AlertDialog,
        private val fragment: Fragment
    ) : AdapterView.OnItemClickListener {
        /**
         * Looks up the tapped SimpleMenuItem by position and compares its id. The first four
         * checks are separate ifs; the rest form one if/else chain, so an unknown id simply does
         * nothing. Items such as "gc", "dumpMemory" and the dump actions leave the dialog open.
         */
        override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, l: Long) {
            val adapter = listView.adapter
            val item = adapter.getItem(position) as SimpleMenuItem
            val id = item.id
            // Short handle to the id constants on the DebugViewModel companion.
            val ids = DebugViewModel.Companion
            if (id == ids.yoServerId) {
                menu.showServerInputDialog(ids.yoServerId, "yoserver URL")
                dialog.dismiss()
            }
            if (id == ids.mapServerId) {
                menu.showServerInputDialog(ids.mapServerId, "Map server URL")
                dialog.dismiss()
            }
            if (id == ids.customActionId) {
                DebugActionRunner.run(menu.host.fragment)
                dialog.dismiss()
            }
            if (id == "timeSwipeTutorial") {
                // Runs on the gl thread. The dialog is handed to the callback instead of being
                // dismissed here.
                menu.controller.glThread.post(TimeSwipeCallback(menu, dialog))
            }
            if (id == "newLandscapesGuide") {
                dialog.dismiss()
                // When the fragment is not a MainFragment, the dialog still closes but no guide is
                // shown.
                if (fragment is MainFragment) {
                    fragment.getTutorialController().showNewLandscapesGuide()
                }
            } else if (id == "cleanLandscapeCache") {
                menu.cleanLandscapeCache()
                dialog.dismiss()
            } else if (id == "oldLandscapeOrganizer") {
                // Requires the host fragment to be a TvFragment; the cast throws
                // ClassCastException otherwise.
                val tvFragment = fragment as TvFragment
                tvFragment.openLandscapeOrganizer(null)
            } else if (id == "rainNotification") {
                App.get().getRainController().showTestNotification()
                dialog.dismiss()
            } else if (id == "gc") {
                Runtime.getRuntime().gc()
            } else if (id == "temperatureLeapNotification") {
                App.get().getTemperatureLeapController().showTestNotification()
                dialog.dismiss()
            } else if (id == "test2") {
                // Requires a MainFragment host; the cast throws ClassCastException for any other
                // fragment type.
                val homeFragment = fragment as MainFragment
                homeFragment.getTutorialController().test2()
                dialog.dismiss()
            } else if (id == "dumpMemory") {
                dumpMemory()
            } else if (id == "checkShowcaseUpdates") {
                CheckShowcaseVersionWorker.schedule(1000L, App.get().context)
                dialog.dismiss()
            } else if (id == "discardUnlimited") {
                menu.discardSubscriptions()
                dialog.dismiss()
            } else if (id == "dumpDeviceInfo") {
                Logger.log(DeviceInfo.dump())
            } else if (id == "dumpSpriteTree") {
                dumpSpriteTree()
            } else if (id == "dumpOptions") {
                dumpOptions()
            }
        }

        /**
         * Posted to the gl thread, where the sprite tree is read.
         */
        private fun dumpSpriteTree() {
            menu.controller.glThread.post(DumpSpriteTreeCallback(menu))
        }

        private fun dumpOptions() {
            menu.controller.glThread.post(DumpOptionsCallback)
        }

        /**
         * Asks for a garbage collection before taking the report, so the logged figures follow
         * that request.
         */
        private fun dumpMemory() {
            System.gc()
            Logger.log(MemoryUtil.getMemoryReport())
        }
    }
}
