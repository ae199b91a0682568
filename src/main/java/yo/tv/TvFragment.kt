/*
 * Gives TV devices a bare container. onCreateView returns a FrameLayout with a freshly generated
 * id. openLandscapeOrganizer puts an OrganizerFragment into that container as a child and gets the
 * organizer's view model from the shared factory, scoped to the organizer. It then opens the
 * organizer with the entries of the given bundle, and removes the organizer once it reports a
 * result.
 */
package yo.tv

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import app.landscape.LandscapeOrganizerController
import bundle.bundleToMap
import data.ArgumentMap
import landscapes.LandscapeOrganizerViewModel
import organizer.OrganizerFragment
import yo.host.ui.landscape.LandscapeViewModelFactory

/**
 * A host screen for TV devices; it opens the organizer in its own view.
 */
class TvFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = FrameLayout(requireContext())
        // The child transaction targets this generated id, so the container must be this view.
        view.id = View.generateViewId()
        return view
    }

    fun openLandscapeOrganizer(params: Bundle?) {
        val organizer = OrganizerFragment()
        // commitNow adds the organizer right away, so the view model below is scoped to a fragment
        // that is already attached.
        childFragmentManager.beginTransaction().replace(requireView().id, organizer).commitNow()
        val model = ViewModelProviders.of(organizer, LandscapeViewModelFactory.getInstance()).get(LandscapeOrganizerViewModel::class.java)
        // The result removes the organizer with an asynchronous commit, leaving the empty
        // container.
        model.setOnResult { childFragmentManager.beginTransaction().remove(organizer).commit() }
        // A null bundle becomes an empty one, so open gets empty params.
        model.open(LandscapeOrganizerController.createParams(ArgumentMap(bundleToMap(params ?: Bundle.EMPTY))))
    }
}
