/*
 * Presents newly added landscapes, either straight through a landscape-collection guide or first
 * through a welcome dialog. When that dialog is shown, its listener binds a NewLandscapesViewModel
 * from the fragment in fragment_container and subscribes to selection and item events. An item
 * list enables the Try button, while an empty list closes the dialog. A selection, the Try button,
 * or cancelling the dialog opens the collection guide, using either the chosen landscape or the
 * view model's selected landscape. That guide's finish applies the location manager and finishes
 * this one. setShowWelcomeDialog must be called before launch to choose the path.
 */
package app.guide

import android.app.Dialog
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import app.landscape.MainFragment
import catalog.CollectionResult
import catalog.LandscapeItem
import runtime.DebugFlags
import core.Logger
import runtime.UiTask
import guides.Guide
import guides.GuideBuilder
import locale.Localizer
import host.App
import analytics.Analytics
import analytics.ErrorReporter
import rs.lib.mp.event.EventListener
import util.Lists
import yo.app.R

class NewLandscapesGuide(host: AndroidGuideController) : Guide(host) {
    /**
     * Button inside the welcome dialog; it starts disabled and is enabled once the view model has
     * items.
     */
    private var tryButton: Button? = null
    /**
     * Stays null until the welcome dialog's show listener binds it.
     */
    private var viewModel: NewLandscapesViewModel? = null
    private var showWelcomeDialog = false
    private var reportEmpty = false
    /**
     * Passed to the collection guide; set to true by loadSelection, or by a selection whose
     * category id is "newww".
     */
    private var hasNewLandscape = false
    private var selectedId: String? = null
    private var welcomeDialog: Dialog? = null
    private val selectionListener: EventListener<Any?> = object : EventListener<Any?> {
        // Dismisses the welcome dialog before opening the collection. checkNotNull throws if the
        // selected category is not among the view model's items.
        fun onCollectionSelected(result: CollectionResult?) {
            checkNotNull(result)
            val model = checkNotNull(this@NewLandscapesGuide.viewModel)
            checkNotNull(this@NewLandscapesGuide.welcomeDialog).dismiss()
            this@NewLandscapesGuide.selectedId = result.landscapeId
            val categoryId = result.categoryId
            val categoryItem = checkNotNull(
                Lists.find(
                    model.items.value as List<LandscapeItem>
                ) { item: LandscapeItem -> item.id == categoryId }
            )
            this@NewLandscapesGuide.hasNewLandscape = categoryItem.id == "newww"
            this@NewLandscapesGuide.showLandscapeCollection()
        }

        override fun onEvent(o: Any?) {
            this.onCollectionSelected(o as CollectionResult?)
        }
    }

    private val itemsListener =
        object : EventListener<Any?> {
            // An empty list is reported as an error only when reportEmpty is false, and in every
            // case an empty list closes the welcome dialog. A non-empty list makes the Try button
            // visible and enabled.
            fun onItemsChanged(items: List<*>?) {
                val list = checkNotNull(items)
                if (!this@NewLandscapesGuide.getReportEmptyValue() && list.isEmpty()) {
                    ErrorReporter.report(IllegalStateException("No new items found"))
                }

                if (list.isEmpty()) {
                    checkNotNull(this@NewLandscapesGuide.welcomeDialog).dismiss()
                    return
                }

                val view = checkNotNull(this@NewLandscapesGuide.tryButton)
                view.visibility = View.VISIBLE
                view.isEnabled = true
            }

            override fun onEvent(o: Any?) {
                this.onItemsChanged(o as List<*>?)
            }
        }

    /**
     * Used by the Try button and by cancellation. It always marks a new landscape as selected and
     * takes the id from the view model, which must already be bound.
     */
    private fun loadSelection() {
        val model = checkNotNull(this.viewModel)
        this.selectedId = model.selectedLandscapeId
        this.hasNewLandscape = true
        this.showLandscapeCollection()
    }

    /**
     * Without a FragmentManager the dialog is never shown: debug builds throw, others report the
     * error and return.
     */
    private fun openWelcomeDialog() {
        Logger.debug("NewLandscapesGuide.openWelcomePhotoLandscapeCollectionsDialog()")
        Analytics.logEvent("new_landscapes_open_intern_notif", null)
        val title = Localizer.translate("New landscapes added")
        val mainFragment: MainFragment = controller.mainFragment
        val view =
            LayoutInflater.from(mainFragment.requireActivity()).inflate(R.layout.new_landscapes_dialog_layout, null)
        val builder = AlertDialog.Builder(mainFragment.requireActivity())
        builder.setView(view).setTitle(title).setCancelable(true)
        val dialog = builder.create()
        val button = view.findViewById<Button>(R.id.button)
        button.isEnabled = false
        button.text = Localizer.translate("Try")
        button.setOnClickListener(View.OnClickListener {
            this@NewLandscapesGuide.loadSelection()
            dialog.dismiss()
        })

        this.tryButton = button
        val fragmentManager = mainFragment.fragmentManager
        if (fragmentManager == null) {
            if (DebugFlags.isDebug) {
                throw IllegalStateException("FragmentManager null in NewLandscapesGuide")
            }
            ErrorReporter.report(IllegalStateException("FragmentManager null in NewLandscapesGuide"))
            return
        }
        // Listeners are attached before show(), so the show listener is in place to bind the view
        // model.
        dialog.setOnDismissListener(DialogInterface.OnDismissListener { dialogInterface -> this@NewLandscapesGuide.onWelcomeDismissed(fragmentManager, dialogInterface) })
        dialog.setOnCancelListener(DialogInterface.OnCancelListener { dialogInterface -> this@NewLandscapesGuide.onWelcomeCancelled(dialogInterface) })
        dialog.setOnShowListener(DialogInterface.OnShowListener { shownDialogInterface: DialogInterface -> this@NewLandscapesGuide.onWelcomeShown(mainFragment, dialog, shownDialogInterface) })
        this.welcomeDialog = dialog
        dialog.show()
    }

    /**
     * Cleanup is skipped for a cancelled guide, where doFinish handles the dialog instead.
     * Otherwise the hosting fragment is removed (tolerating saved state), both listeners are
     * unsubscribed and the guide finishes.
     */
    private fun onWelcomeDismissed(fragmentManager: FragmentManager, dialogInterface: DialogInterface) {
        Logger.info("NewLandscapesGuide", "dialog.onDismiss(), isCancelled=" + this.isCancelled)
        if (this.isCancelled) {
            return
        }
        val fragment = fragmentManager.findFragmentById(R.id.fragment_container)
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
        }
        val model = checkNotNull(this.viewModel)
        model.onCollectionSelected.remove(this.selectionListener)
        model.items.remove(this.itemsListener)
        this.welcomeDialog = null
        this.finish()
    }

    /**
     * Fires on back press or an outside touch, since the dialog is cancelable.
     */
    private fun onWelcomeCancelled(dialogInterface: DialogInterface) {
        if (this.isCancelled) {
            return
        }
        this.loadSelection()
    }

    /**
     * If the activity has been destroyed, the error is reported and nothing is bound. Items
     * already present enable the button, and an already-empty list closes the dialog unless dev
     * mode is on.
     */
    private fun onWelcomeShown(mainFragment: MainFragment, dialog: Dialog, dialogInterface: DialogInterface) {
        Logger.debug("NewLandscapesGuide, dialog.onShow()")
        if (mainFragment.isActivityDestroyed()) {
            ErrorReporter.report(IllegalStateException("dialog.onShow() called after parent Activity destroyed"))
            return
        }
        val fragmentManager = mainFragment.requireFragmentManager()
        val fragment = checkNotNull(fragmentManager.findFragmentById(R.id.fragment_container))
        val model = ViewModelProviders.of(fragment).get(NewLandscapesViewModel::class.java)
        model.onCollectionSelected.add(this.selectionListener)
        model.items.add(this.itemsListener)
        val items = model.items.value
        if (items != null) {
            checkNotNull(this.tryButton).isEnabled = true
            if (items.isEmpty() && !DebugFlags.isDevMode) {
                dialog.dismiss()
            }
        }

        this.viewModel = model
    }

    /**
     * If the selected location is not "#home", the switch to it is posted to the GL thread. The
     * posted task does nothing if this guide has finished before it runs.
     */
    private fun showLandscapeCollection() {
        val win = this.controller.mainFragment.win
        val locationManager = App.get().model.locationManager
        if (locationManager.selectedId != "#home") {
            win.glThread.post(object : UiTask() {
                override fun run() {
                    if (this@NewLandscapesGuide.isFinished) {
                        return
                    }

                    locationManager.selectLocation("#home", true)
                }
            }
            )
        }

        val collectionGuide = GuideBuilder(this.controller)
        collectionGuide.setTitle(Localizer.translate("New landscapes added"))
        collectionGuide.setSelectedLandscapeId(this.selectedId)
        collectionGuide.setNewLandscapeSelected(this.hasNewLandscape)
        collectionGuide.onFinish.add(object : EventListener<Any?> {
            override fun onEvent(o: Any?) {
                locationManager.apply()
                this@NewLandscapesGuide.finish()
            }
        })
        collectionGuide.instant = true
        collectionGuide.start()
    }

    /**
     * The welcome flag set before launch decides whether the dialog comes first.
     */
    override fun launch() {
        Logger.debug("NewLandscapesGuide.launch(), this.instant=" + this.instant)
        Logger.debug(
                ("\n                log...\n                " + logText + "\n                ").trimIndent()
        )
        if (!this.showWelcomeDialog) {
            this.showLandscapeCollection()
        } else {
            this.openWelcomeDialog()
        }
    }

    fun setShowWelcomeDialog(showWelcomeDialog: Boolean) {
        this.showWelcomeDialog = showWelcomeDialog
    }

    fun getReportEmptyValue(): Boolean {
        return this.reportEmpty
    }

    fun setReportEmpty(value: Boolean) {
        this.reportEmpty = value
    }

    /**
     * Clearing the show listener before cancel() keeps a dialog that has not yet appeared from
     * binding the view model. The view model is told whether the guide ended by cancellation.
     */
    override fun doFinish() {
        super.doFinish()
        Logger.debug("NewLandscapesGuide.doFinish(), myDialog=" + this.welcomeDialog)
        val dialog = this.welcomeDialog
        if (dialog != null) {
            dialog.setOnShowListener(null)
            dialog.cancel()
        }
        val model = this.viewModel
        if (model != null) {
            model.finish(this.isCancelled)
        }
    }

    override fun doStart() {
        super.doStart()
        Logger.debug("NewLandscapesGuide.doStart()")
    }
}
