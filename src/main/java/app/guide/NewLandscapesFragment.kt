/*
 * Builds the welcome dialog's collection list in code at view creation, reading the view model's
 * items only once, so later changes to that value do not reach this layout.
 */
package app.guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import locale.Localizer

/**
 * The collections inside the new-landscapes welcome dialog: a title per collection and a button per
 * landscape; a tap tells the view model.
 */
class NewLandscapesFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The model is scoped to this fragment, so its init builds the collections once per
        // fragment and survives configuration changes.
        val model = ViewModelProviders.of(this).get(NewLandscapesViewModel::class.java)
        val context = requireContext()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        // A null items value gives an empty layout; each category becomes a title, with its
        // landscapes found by the category id.
        for (category in model.items.value ?: emptyList()) {
            val title = TextView(context)
            title.text = Localizer.translate(category.name)
            root.addView(title)
            for (landscape in model.getLandscapes(category.id)) {
                val button = Button(context)
                button.text = Localizer.translate(landscape.name)
                // Dispatches a CollectionResult of landscape and category ids on
                // onCollectionSelected; after finish no listener remains to hear it.
                button.setOnClickListener { model.selectLandscape(category.id, landscape.id) }
                root.addView(button)
            }
        }
        return root
    }
}
