/*
 * Manages a landscape organizer fragment in MainFragment's child fragment manager, and a
 * categories fragment nested inside that organizer. Both fragments are looked up by container id
 * each time instead of being held. Opening either pushes new params into an organizer that is
 * already visible, or goes through showOrganizer, which creates the fragment when needed, attaches
 * view-model listeners and reopens it. Results from the view model reach handleLandscapeResult,
 * which hides the container, may remove the fragment, and either calls the close callback or parks
 * the result until onAppReady. restoreState hides a visible organizer and sets a flag, and onStart
 * later uses that flag to reopen it.
 */
package app.landscape

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProviders
import analytics.Analytics
import bundle.bundleToMap
import bundle.mapToBundle
import catalog.CategoriesFragment
import data.ArgumentMap
import runtime.DebugFlags
import core.Logger
import host.App
import catalog.CollectionResult
import landscapes.LandscapeOrganizerViewModel
import params.LandscapeOrganizerParams
import params.ReplyToCommentParams
import results.writeToIntent
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.createListener
import selection.CategoriesViewModel
import yo.app.R
import yo.host.ui.landscape.LandscapeOrganizerFragment
import yo.host.ui.landscape.LandscapeViewModelFactory
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.UiOptions
import yo.lib.mp.model.ui.LandscapeOrganizerResult

/**
 * Controls landscape organizer flow of [MainFragment].
 */
class LandscapeOrganizerController(private var myMainFragment: MainFragment) {
    val mainFragment get() = myMainFragment
    /**
     * Latest result that could not be delivered because canDeliverResult returned false. A newer
     * result overwrites it, and it is set back to null once a result is delivered.
     */
    var pendingResult: LandscapeOrganizerResult? = null
    private var destroyed = false
    /**
     * Counts organizer creations in showOrganizer. Creation is refused while this is 1 or more,
     * and removeOrganizer resets it to 0.
     */
    private var restoreAttempts = 0
    /**
     * Organizer fragment hidden on restore, expected to be shown again on resume.
     */
    var organizerRestorePending = false

    /**
     * Stored only when openLandscapeOrganizer gets past the already-open check, so an update to a
     * visible organizer keeps the earlier callback.
     */
    private var onCloseCallback: ((LandscapeOrganizerResult) -> Unit)? = null

    /**
     * If an organizer exists and is not hidden, the params only update its view model and the
     * callback argument is ignored. Otherwise the callback is stored, a bundle is built and the
     * organizer is shown.
     */
    fun openLandscapeOrganizer(params: Bundle?, callback: ((LandscapeOrganizerResult) -> Unit)? = null) {
        Logger.debug("LandscapeOrganizerController", "openLandscapeOrganizer")
        val organizer = findOrganizerFragment()
        if (organizer != null && !organizer.isHidden) {
            organizer.setMenuVisibility(true)
            Logger.info("LandscapeOrganizerController", "openLandscapeOrganizer: skipping. Already opened!")
            val model = ViewModelProviders.of(organizer, LandscapeViewModelFactory.Companion.getInstance()).get(LandscapeOrganizerViewModel::class.java)
            // A null bundle becomes an empty map, so every field takes the default from
            // createParams.
            val arguments = bundleToMap(params ?: Bundle.EMPTY)
            val args = ArgumentMap(arguments)
            val organizerParams = ParamsFactory.createParams(args)
            model.update(organizerParams)
            return
        }

        onCloseCallback = callback

        Analytics.logEvent("open_landscape_organizer", null)
        val locationManager = App.get().model.locationManager
        val landscapeId = YoModel.landscapeManager.findLandscapeIdForLocationId(locationManager.selectedId)
        val actualParams = Bundle()
        // The id is computed from the selected location first, so that putAll below can override
        // it. For example, a caller bundle with selectedLandscapeId set to "x" replaces the
        // computed id with "x".
        actualParams.putString("selectedLandscapeId", landscapeId)
        if (params != null) {
            actualParams.putAll(params)
        }

        Logger.info("openLandscapeOrganizer(), before native-window open")
        mainFragment.onBeforeNativeWindowOpen()
        showOrganizer(actualParams)
    }

    /**
     * Listeners are reattached to any existing organizer, hidden or not, so that its view model
     * reports results and removals to this controller. Categories are subscribed again only if
     * that fragment exists.
     */
    fun restoreState() {
        // reattach listeners
        val organizer = findOrganizerFragment()
        if (organizer != null) {
            attachListeners(organizer)

            if (!organizer.isHidden) {
                if (DebugFlags.toastsEnabled) {
                    Toast.makeText(getActivity(), "Landscape organizer restored and visible", Toast.LENGTH_LONG).show()
                }

                // A visible organizer found on resume is hidden and flagged. onStart later
                // reopens it through its view model with default params.
                mainFragment.childFragmentManager.beginTransaction()
                    .hide(organizer)
                    .commit()
                organizerRestorePending = true
            }
        }

        if (findCategoriesFragment() != null) {
            subscribeCategories()
        }
    }

    /**
     * Shows the organizer again if it was hidden on restore.
     */
    fun onStart() {
        if (organizerRestorePending) {
            reopenOrganizer(Bundle())
            // hideOrganizerContainer also clears this flag, so a close before onStart
            // cancels the reopen.
            organizerRestorePending = false
        }
    }

    /**
     * Only marks this controller destroyed and unhooks the more-click and open/close handlers.
     * Both fragments stay attached.
     */
    fun dispose() {
        Logger.debug("LandscapeOrganizerController", "onDestroyView")
        destroyed = true
        unsubscribeListeners()
    }

    /**
     * Returns true when the back press was consumed. The order is: first close an open categories
     * fragment, then let the organizer handle it, then hide the organizer. Hiding returns false,
     * so the caller still handles that press. Also returns false when there is no organizer or it
     * is not visible.
     */
    fun onBackPressed(): Boolean {
        val organizer = findOrganizerFragment() ?: return false

        if (!organizer.isVisible) {
            return false
        }

        val categories = findCategoriesFragment()
        if (categories != null) {
            // Menu visibility was turned off in showCategories, and it is restored here before the
            // categories fragment is removed.
            findOrganizerFragment()?.setMenuVisibility(true)
            organizer.childFragmentManager.beginTransaction().remove(categories).commit()
            return true
        }

        if (organizer.onBackPressed()) {
            return true
        }

        mainFragment.onAfterNativePopupClosed()

        hideOrganizerContainer()

        return false
    }

    /**
     * Retries delivery of the parked result. If delivery is still not possible,
     * handleLandscapeResult parks it again.
     */
    fun onAppReady() {
        val result = pendingResult ?: return
        handleLandscapeResult(result)
    }

    /**
     * Landscapes changed outside the organizer (a sky-eraser result): an existing organizer reloads its list.
     */
    fun refresh() {
        val organizer = findOrganizerFragment() ?: return
        ViewModelProviders.of(organizer, LandscapeViewModelFactory.Companion.getInstance()).get(LandscapeOrganizerViewModel::class.java).refresh()
    }

    /**
     * The container is hidden in every case before delivery is checked. A modified or invalidated
     * result removes the fragment, so the next open creates a fresh one. For example, with
     * isLandscapeModified true and canDeliverResult false, the organizer is hidden, removed and
     * the result parked. Later, onAppReady repeats both steps as no-ops and then calls the
     * callback.
     */
    private fun handleLandscapeResult(result: LandscapeOrganizerResult) {
        hideOrganizerContainer()

        if (result.isLandscapeModified || result.isInvalidated) {
            removeOrganizer()
        }

        if (!mainFragment.canDeliverResult()) {
            // Only the latest undelivered result is kept; onAppReady delivers it later.
            pendingResult = result
            return
        }

        pendingResult = null
        mainFragment.onAfterNativePopupClosed()

        writeToIntent(result, Intent())

        onCloseCallback?.invoke(result)
    }

    /**
     * Clearing organizerRestorePending here keeps onStart from reopening an organizer that was
     * closed in the meantime. The screen name is cleared, and the hide is committed only when the
     * fragment is visible.
     */
    private fun hideOrganizerContainer() {
        organizerRestorePending = false

        App.get().tracking.getScreenTracker().setCurrentScreen(getActivity(), null)
        val childFragmentManager = mainFragment.childFragmentManager
        val organizer = childFragmentManager.findFragmentById(R.id.landscape_organizer_container)
        if (organizer != null && organizer.isVisible) {
            childFragmentManager.beginTransaction()
                .hide(organizer)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .commit()
        }
    }

    /**
     * requireActivity throws when MainFragment is not attached, so every caller needs an attached
     * fragment.
     */
    private fun getActivity(): Activity {
        return mainFragment.requireActivity()
    }

    /**
     * May run several times for the same fragment, from restoreState and from every showOrganizer.
     * The more-click handler is guarded by hasListener, so it is never added twice.
     */
    private fun attachListeners(fragment: Fragment) {
        val model = ViewModelProviders.of(fragment, LandscapeViewModelFactory.Companion.getInstance()).get(LandscapeOrganizerViewModel::class.java)

        model.setOnResult {
            handleLandscapeResult(it)
        }

        model.setOnRemove {
            removeOrganizer()
        }

        if (!model.getOnMoreClick().hasListener(categoryClickHandler)) {
            model.getOnMoreClick().add(categoryClickHandler)
        }
    }

    /**
     * Listeners are unhooked before removal, while the fragment can still be found.
     * commitNowAllowingStateLoss removes the fragment at once, even after state was saved, so a
     * following findOrganizerFragment returns null.
     */
    fun removeOrganizer() {
        Logger.info("LandscapeOrganizerController", "removeLandscapeOrganizer")

        findOrganizerFragment() ?: return

        unsubscribeListeners()

        mainFragment.childFragmentManager.beginTransaction()
            .remove(checkNotNull(findOrganizerFragment())).commitNowAllowingStateLoss()
        restoreAttempts = 0
    }

    /**
     * Kept as fields so that unsubscribeListeners can remove the same instances that showOrganizer
     * added.
     */
    private val beforeOpenHandler = { _: Any? ->
        Logger.info("LandscapeOrganizerController.onBeforeActivityOpen()")
        mainFragment.onBeforeNativeWindowOpen()
    }

    private val afterCloseHandler = { _: Any? ->
        Logger.info("LandscapeOrganizerController.onAfterActivityClosed()")
        mainFragment.onAfterNativeActivityClosed()
    }

    /**
     * A null more-click event throws from checkNotNull.
     */
    private val categoryClickHandler = { event: ArgumentMap? ->
        showCategories(checkNotNull(event))
    }

    /**
     * Forwards a categories result to the organizer's view model. Throws if no organizer exists.
     */
    private fun applyParams(result: CollectionResult) {
        val viewModel = ViewModelProviders.of(checkNotNull(findOrganizerFragment()), LandscapeViewModelFactory.Companion.getInstance()).get(LandscapeOrganizerViewModel::class.java)
        viewModel.handleCategoryResult(result)
    }

    /**
     * Open categories fragment
     */
    private fun showCategories(event: ArgumentMap) {
        findOrganizerFragment()?.setMenuVisibility(false)

        val fragment = CategoriesFragment().apply {
            val map = event.toMap()
            arguments = mapToBundle(map)
            if (DebugFlags.verbose) {
                // Logs the UTF-8 byte length of categoryItem, which is the length of "[]" when
                // that key is absent.
                Logger.debug("LandscapeOrganizerController", "onMoreClick: parcel size=" + event.getString("categoryItem", "[]").encodeToByteArray().size)
            }
        }

        // commitNow is used so that subscribeCategories, called right after, can already find the
        // new fragment.
        checkNotNull(findOrganizerFragment()).childFragmentManager
            .beginTransaction()
            .replace(R.id.landscape_categories_fragment, fragment)
            .commitNow()

        subscribeCategories()
    }

    /**
     * The categories view model is scoped to the categories fragment, and the organizer model
     * comes from the shared factory. The organizer checkNotNull holds here, because
     * findCategoriesFragment returns null without an organizer.
     */
    private fun subscribeCategories() {
        val categories = findCategoriesFragment() ?: return
        val categoryModel = ViewModelProviders.of(categories).get(CategoriesViewModel::class.java)
        val model = ViewModelProviders.of(checkNotNull(findOrganizerFragment()), LandscapeViewModelFactory.Companion.getInstance()).get(LandscapeOrganizerViewModel::class.java)
        // Called on every restore, reopen and show: earlier listeners, also those of a controller
        // before recreation, are dropped so each event is handled once.
        listOf(categoryModel.onBeforeActivityOpen, categoryModel.onAfterActivityClosed, categoryModel.onResult,
            categoryModel.onItemSelected, categoryModel.onItemRemoved).forEach { it.removeAll() }

        // Each listener captures the organizer view model current at subscription time and
        // forwards category events to it.
        categoryModel.onBeforeActivityOpen.add(BeforeOpenListener(model))
        categoryModel.onAfterActivityClosed.add(AfterCloseListener(model))
        categoryModel.onResult.add(createListener { result: CollectionResult? -> applyParams(checkNotNull(result)) })

        categoryModel.onItemSelected.add(CategoryListener(model))
        categoryModel.onItemRemoved.add(RemoveListener(model))
    }

    /**
     * The view model is opened with the new params and categories are resubscribed before the show
     * is committed. The show commit is asynchronous.
     */
    private fun reopenOrganizer(params: Bundle) {
        val organizer = findOrganizerFragment() ?: return
        val model = ViewModelProviders.of(organizer, LandscapeViewModelFactory.Companion.getInstance()).get(LandscapeOrganizerViewModel::class.java)
        // With the empty bundle from onStart, every param takes its default from
        // createParams.
        val arguments = bundleToMap(params)
        val args = ArgumentMap(arguments)
        val organizerParams = ParamsFactory.createParams(args)
        model.open(organizerParams)

        if (findCategoriesFragment() != null) {
            subscribeCategories()
        }

        mainFragment.childFragmentManager
            .beginTransaction()
            .show(organizer)
            .commit()
    }

    /**
     * Create if landscape organizer fragment does not exist yet and show it.
     */
    private fun showOrganizer(params: Bundle) {
        Logger.debug("LandscapeOrganizerController", "showLandscapeOrganizer")

        App.get().tracking.getScreenTracker().setCurrentScreen(getActivity(), "Landscape Organizer")

        val childFragmentManager = mainFragment.childFragmentManager
        var myOrganizer = childFragmentManager.findFragmentById(R.id.landscape_organizer_container)

        val needsRecreate = if (myOrganizer != null) {
            val arguments = bundleToMap(params)
            val args = ArgumentMap(arguments)
            val organizerParams = ParamsFactory.createParams(args)
            ViewModelProviders.of(myOrganizer, LandscapeViewModelFactory.Companion.getInstance()).get(LandscapeOrganizerViewModel::class.java).needsRecreate(organizerParams)
        } else false

        if (needsRecreate && myOrganizer != null) {
            removeOrganizer()
            myOrganizer = null
        }

        if (myOrganizer == null) {
            // Creation is attempted at most once per organizer; removeOrganizer allows the next.
            if (restoreAttempts < 1) {
                restoreAttempts++
                myOrganizer = LandscapeOrganizerFragment()
                // commitNow makes the fragment findable right away, which attachListeners and
                // reopenOrganizer below depend on.
                childFragmentManager.beginTransaction().add(R.id.landscape_organizer_container, myOrganizer.apply { arguments = params }).commitNow()
                // The open/close handlers are added only when the fragment is created here.
                myOrganizer.onBeforeActivityOpen.add(beforeOpenHandler)
                myOrganizer.onAfterActivityClosed.add(afterCloseHandler)
            } else {
                return
            }
        }

        attachListeners(myOrganizer)

        reopenOrganizer(params)
    }

    private fun findCategoriesFragment(): CategoriesFragment? {
        val organizer = findOrganizerFragment() ?: return null
        // Returns null when there is no organizer or the container is empty. A fragment of another
        // type in that container would throw on the cast.
        return organizer.childFragmentManager.findFragmentById(R.id.landscape_categories_fragment) as CategoriesFragment?
    }

    private fun findOrganizerFragment(): LandscapeOrganizerFragment? {
        return mainFragment.childFragmentManager.findFragmentById(R.id.landscape_organizer_container) as LandscapeOrganizerFragment?
    }

    /**
     * Does nothing when no organizer exists. Every more-click listener is removed, not just
     * categoryClickHandler.
     */
    private fun unsubscribeListeners() {
        val organizer = findOrganizerFragment() ?: return

        val model = ViewModelProviders.of(organizer, LandscapeViewModelFactory.Companion.getInstance()).get(LandscapeOrganizerViewModel::class.java)
        model.getOnMoreClick().removeAll()

        organizer.onBeforeActivityOpen.remove(beforeOpenHandler)
        organizer.onAfterActivityClosed.remove(afterCloseHandler)
    }


    /**
     * Reads each key with a default: booleans default to false, except openEnabled and
     * extra_open_camera_enabled, which default to true. Home geolocation is evaluated only outside
     * selection mode and requires the "#home" id plus geolocation enabled. In selection mode that
     * field keeps its initial value. A new geolocation means a stored last city id that differs
     * from the current one. For example, a stored "a" against an unresolvable geolocation gives
     * true, while no stored id gives false.
     */
    companion object ParamsFactory {
        fun createParams(args: ArgumentMap): LandscapeOrganizerParams {
            val params = LandscapeOrganizerParams()
            params.scrollToLandscapeId = args.getStringOrNull("extra_scroll_to_landscape")
            params.scrollToMiddle = args.getBoolean("extra_scroll_to_middle", false)
            params.locationId = args.getStringOrNull("locationId")
            params.resolvedLocationId = args.getStringOrNull("resolvedLocationId")
            params.setSelectedLandscapeId(args.getStringOrNull("selectedLandscapeId"))
            params.isOpenEnabled = args.getBoolean("openEnabled", true)
            params.isOpenCameraEnabled = args.getBoolean("extra_open_camera_enabled", true)
            params.isGalleryAndCameraButtonsDiscovery = args.getBoolean("extra_gallery_and_camera_buttons_discovery", false)
            val locationsModel = YoModel.locationManager
            params.isLandscapeSelectionMode = args.getBoolean("extra_landscape_selection_mode", false)
            if (!params.isLandscapeSelectionMode) {
                val selectedLocationId = locationsModel.selectedId
                params.isHomeGeoLocation = "#home" == selectedLocationId && locationsModel.isGeoLocationEnabled
            }
            if (params.isHomeGeoLocation) {
                val geoLocationId = locationsModel.geoLocationInfo.locationId
                val geoLocationCityId = if (geoLocationId != null) locationsModel.resolveCityIdOrNull(geoLocationId) else null
                val lastCityId = UiOptions.Hud.landscapeOrganizer.lastGeoLocationCityId
                params.isNewGeoLocation = lastCityId != null && lastCityId != geoLocationCityId
                Logger.info("LandscapeOrganizerParams.init(), lastCityId=" + lastCityId + ", geoLocationId=" + geoLocationId +
                    ", myIsNewGeoLocation=" + params.isNewGeoLocation)
            }
            // Parsed only when the key is present, otherwise replyToCommentParams is left
            // untouched.
            val commentParamsCode = args.getStringOrNull("reply_to_comment_params")
            if (commentParamsCode != null) {
                val commentParams = ReplyToCommentParams.Companion.parse(commentParamsCode)
                params.replyToCommentParams = commentParams
            }
            return params
        }
    }

    private class BeforeOpenListener(private val model: LandscapeOrganizerViewModel): EventListener<Any?> {
        override fun onEvent(event: Any?) {
            model.onBeforeActivityOpen()
        }
    }

    private class AfterCloseListener(private val model: LandscapeOrganizerViewModel): EventListener<Any?> {
        override fun onEvent(event: Any?) {
            model.onAfterActivityClosed()
        }
    }

    /**
     * The event is cast to ArgumentMap, so any other event type throws.
     */
    private class CategoryListener(private val model: LandscapeOrganizerViewModel): EventListener<Any?> {
        override fun onEvent(event: Any?) {
            model.selectCategoryItem(event as ArgumentMap)
        }
    }

    private class RemoveListener(private val model: LandscapeOrganizerViewModel): EventListener<Any?> {
        override fun onEvent(event: Any?) {
            model.removeCategoryItem(event as ArgumentMap)
        }
    }
}
