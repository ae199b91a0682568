/*
 * Shows the location search: it inflates the query field, the result list and three buttons, and
 * passes each user action to the LocationSearchController it owns. Whenever the controller's
 * onChange fires, bind() redraws the field and the list. The text watcher and bind() both compare
 * the field with controller.query before writing, so a change from either side does not bounce
 * back and forth. Once the view exists, controller.onOpened is posted to the main looper. When the
 * fragment was restored from saved state, onReset fires the first time it is shown again.
 */
package yo.location.ui.mp.search

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import androidx.fragment.app.Fragment
import locale.Localizer
import rs.lib.mp.event.Signal
import yo.app.R

/**
 * A query field, the cities found, and buttons for voice search, the device location and the
 * location settings. A tap on a city chooses it; a long tap opens its properties.
 */
class LocationSearchFragment : Fragment() {
    /**
     * Dispatched with no value, at most once per restore: the first time a restored fragment is
     * unhidden.
     */
    val onReset = Signal<Any?>()
    /**
     * Created along with the fragment, so it outlives view re-creation and keeps the query and
     * cities across it.
     */
    val controller = LocationSearchController(this)

    private var queryView: EditText? = null
    private var listView: ListView? = null
    /**
     * Kept in a field so that onDestroyView can remove this same instance from onChange; a new
     * lambda there would match nothing.
     */
    private val changeListener = { _: Any? -> bind() }
    /**
     * True only while a fragment recreated from saved state has not yet been unhidden;
     * onHiddenChanged clears it.
     */
    private var isRestored = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isRestored = savedInstanceState != null
    }

    /**
     * A search the system restored opened before the host listened (its opening was never
     * counted), so once the host shows it again it asks to start over.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && isRestored) {
            isRestored = false
            onReset.dispatch()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.location_search_fragment, container, false)
        val query = view.requireViewById<EditText>(R.id.search_query)
        query.hint = Localizer.translate("Search")
        query.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // When bind() itself set the text to controller.query, the texts are equal and
            // setQuery is skipped, so only user edits reach the controller.
            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                if (text != controller.query) {
                    controller.setQuery(text)
                }
            }
        })
        queryView = query
        val list = view.requireViewById<ListView>(R.id.search_results)
        // position indexes controller.cities directly. This works because bind() builds the
        // adapter rows from that list in the same order.
        list.setOnItemClickListener { _, _, position, _ -> controller.selectCity(controller.cities[position]) }
        list.setOnItemLongClickListener { _, _, position, _ ->
            controller.openProperties(controller.cities[position])
            // Returning true consumes the long tap, so no item click follows it.
            true
        }
        listView = list
        val voice = view.requireViewById<Button>(R.id.search_voice)
        voice.text = Localizer.translate("Voice")
        voice.setOnClickListener { controller.openVoiceSearch() }
        val myLocation = view.requireViewById<Button>(R.id.search_my_location)
        myLocation.text = Localizer.translate("My location")
        myLocation.setOnClickListener { controller.selectMyLocation() }
        val settings = view.requireViewById<Button>(R.id.search_location_settings)
        settings.text = Localizer.translate("Location settings")
        settings.setOnClickListener { controller.openLocationSettings() }
        // Subscribed only while the view exists; onDestroyView unsubscribes it.
        controller.onChange.add(changeListener)
        // Fills the field and the list right away, since the controller may already hold a query
        // and cities from before this view was made.
        bind()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Posted, so the host has attached its listeners even when it added the fragment synchronously.
        Handler(Looper.getMainLooper()).post { controller.onOpened.dispatch() }
    }

    override fun onDestroyView() {
        // Unsubscribes before the view references are dropped; even so, bind() returns early once
        // queryView is null.
        controller.onChange.remove(changeListener)
        queryView = null
        listView = null
        super.onDestroyView()
    }

    /**
     * Back closes the search.
     */
    fun handleBackPressed(): Boolean {
        // Always reports back as handled, whatever close() does.
        controller.close()
        return true
    }

    private fun bind() {
        // No view yet, or already destroyed: nothing to bind.
        val query = queryView ?: return
        // Skipping equal text keeps the cursor where it is and avoids triggering afterTextChanged
        // again.
        if (query.text.toString() != controller.query) {
            query.setText(controller.query)
        }
        // Each row reads name, comma, country; a city Paris in France shows as "Paris, France".
        val names = controller.cities.map { it.name + ", " + it.country }
        // A new adapter is built on every change instead of updating the old one.
        checkNotNull(listView).adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, names)
    }

    companion object {
        const val ARG_INITIAL_HOME_SEARCH = "isInitialHomeSearch"
        const val EXTRA_LOCATION_ID = "locationId"

        /**
         * The flag is only stored in the arguments under ARG_INITIAL_HOME_SEARCH; nothing here
         * reads it back.
         */
        fun create(isInitialHomeSearch: Boolean): LocationSearchFragment {
            val fragment = LocationSearchFragment()
            fragment.arguments = Bundle().apply { putBoolean(ARG_INITIAL_HOME_SEARCH, isInitialHomeSearch) }
            return fragment
        }

        /** The location a properties window returned. */
        fun fromBundle(extras: Bundle): String? = extras.getString(EXTRA_LOCATION_ID)
    }
}
