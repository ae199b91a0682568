/*
 * Shows the organizer view model's items in a single-choice list and redraws the list from bind
 * whenever the model's onChange fires. The view model is fetched on each access through the shared
 * factory; ViewModelProviders returns the same instance for this fragment, so its signals and
 * state persist between accesses. The change listener is added in onCreateView and removed in
 * onDestroyView, so the model stops calling into a destroyed view.
 */
package yo.host.ui.landscape

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import catalog.LandscapeItem
import landscapes.LandscapeOrganizerViewModel
import locale.Localizer
import rs.lib.mp.event.Signal
import yo.app.R
import yo.skyeraser.activity.SkyEraserActivity

/**
 * The landscape organizer: a list of landscapes to pick from, and "More" for the category view.
 */
open class LandscapeOrganizerFragment : Fragment() {
    private val viewModel: LandscapeOrganizerViewModel
        get() = ViewModelProviders.of(this, LandscapeViewModelFactory.getInstance()).get(LandscapeOrganizerViewModel::class.java)

    val onBeforeActivityOpen: Signal<Any?>
        get() = viewModel.activityOpenSignal
    val onAfterActivityClosed: Signal<Any?>
        get() = viewModel.activityClosedSignal

    private var listView: ListView? = null
    private var commentView: TextView? = null
    /**
     * Kept in a field so the same instance can be removed from onChange; a fresh lambda would not
     * match.
     */
    private val changeListener = { _: Any? -> bind() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.landscape_organizer_fragment, container, false)
        val list = view.requireViewById<ListView>(R.id.organizer_list)
        list.setOnItemClickListener { _, _, position, _ ->
            viewModel.pick(viewModel.items[position].id)
        }
        listView = list
        commentView = view.findViewById(R.id.organizer_comment)
        val more = view.requireViewById<Button>(R.id.organizer_more)
        more.text = Localizer.translate("More")
        more.setOnClickListener { viewModel.moreClick() }
        viewModel.onChange.add(changeListener)
        bind()
        return view
    }

    override fun onDestroyView() {
        viewModel.onChange.remove(changeListener)
        listView = null
        commentView = null
        super.onDestroyView()
    }

    /**
     * Back closes the organizer without a choice.
     */
    fun onBackPressed(): Boolean {
        // Returns true so the caller treats the press as consumed after the cancel.
        viewModel.cancel()
        return true
    }

    private fun bind() {
        // Returns early when no view exists, for example after onDestroyView has cleared listView.
        val list = listView ?: return
        val model = viewModel
        val items = model.items
        list.adapter = ArrayAdapter<LandscapeItem>(requireContext(), android.R.layout.simple_list_item_single_choice, items)
        // The model's selected landscape is checked, and the list scrolls to
        // params.scrollToLandscapeId. An id not found in items gives -1 and is skipped.
        val selected = items.indexOfFirst { it.id == model.selectedLandscapeId }
        if (selected != -1) {
            list.setItemChecked(selected, true)
        }
        val scrollTo = items.indexOfFirst { it.id == model.params.scrollToLandscapeId }
        if (scrollTo != -1) {
            list.setSelection(scrollTo)
        }
        val reply = model.params.replyToCommentParams?.comment
        val comment = checkNotNull(commentView)
        // The comment line shows only for a reply. With the comment "Nice", it reads the
        // translation of "Reply to" followed by ": Nice"; a null or empty comment hides the line.
        comment.visibility = if (reply.isNullOrEmpty()) View.GONE else View.VISIBLE
        comment.text = if (reply.isNullOrEmpty()) "" else Localizer.translate("Reply to") + ": " + reply
    }

    companion object {
        /**
         * Opens one landscape for editing; the result comes back to fragment under requestCode.
         */
        fun open(fragment: Fragment, uri: Uri, requestCode: Int, extras: Bundle) {
            val intent = Intent(fragment.requireContext(), SkyEraserActivity::class.java)
            intent.data = uri
            intent.putExtras(extras)
            @Suppress("DEPRECATION")
            fragment.startActivityForResult(intent, requestCode)
        }
    }
}
