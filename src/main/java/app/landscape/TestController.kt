/*
 * Runs a developer test panel inside the main fragment. toggle adds TestPanelFragment to
 * R.id.test_fragment_container, or removes it if it is already there, and the panel's buttons call
 * back into this controller to open a landscape card, its comments, or the organizer scrolled to
 * the last native landscape. Toggles made before onAppReady are stored in pendingToggle, so an
 * even number of early toggles cancels out and an odd number opens the panel once the app is
 * ready.
 */
package app.landscape

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.NativeLandscapeIds

/**
 * The test panel in R.id.test_fragment_container and the tests it runs. A toggle before the app
 * is ready is done in onAppReady.
 */
class TestController(private val fragment: MainFragment) {
    private var isAppReady = false
    private var pendingToggle = false

    private val testLandscapeId: String
        get() = "http://landscape.${YoModel.getRootDomain()}/l/634"

    fun run() {
        toggle()
    }

    fun toggle() {
        if (!isAppReady) {
            // Flipping the flag rather than setting it means that two toggles before readiness
            // leave nothing pending.
            pendingToggle = !pendingToggle
            return
        }
        val fragmentManager = fragment.childFragmentManager
        val panel = fragmentManager.findFragmentById(R.id.test_fragment_container)
        if (panel == null) {
            // commitNow makes the add visible to findFragmentById at once, so a quick second
            // toggle finds the panel and removes it instead of adding another.
            fragmentManager.beginTransaction().add(R.id.test_fragment_container, TestPanelFragment()).commitNow()
        } else {
            fragmentManager.beginTransaction().remove(panel).commitNow()
        }
    }

    fun testLandscapeCard() {
        fragment.landscapeCardController.openLandscapeCard(testLandscapeId)
    }

    fun testComments() {
        // The URL uses the #commento- form, which LandscapeUrlParser would split into the test
        // landscape id and the comment parent1.
        fragment.landscapeCardController.openComments("$testLandscapeId#commento-parent1")
    }

    fun testOrganizerScroll() {
        val params = Bundle()
        params.putString("extra_scroll_to_landscape", NativeLandscapeIds.IDS.last())
        params.putBoolean("extra_scroll_to_middle", true)
        fragment.win.openLandscapeOrganizer(params)
    }

    fun onAppReady() {
        isAppReady = true
        if (pendingToggle) {
            pendingToggle = false
            toggle()
        }
    }
}

/**
 * The test panel: one button per test and Close.
 */
class TestPanelFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val controller = (requireParentFragment() as MainFragment).testController
        val layout = LinearLayout(requireContext())
        layout.orientation = LinearLayout.VERTICAL
        addButton(layout, "Landscape card") { controller.testLandscapeCard() }
        addButton(layout, "Comments") { controller.testComments() }
        addButton(layout, "Organizer scroll") { controller.testOrganizerScroll() }
        addButton(layout, "Close") { controller.toggle() }
        return layout
    }

    private fun addButton(layout: LinearLayout, text: String, action: () -> Unit) {
        val button = Button(requireContext())
        button.text = text
        button.setOnClickListener { action() }
        layout.addView(button)
    }
}
