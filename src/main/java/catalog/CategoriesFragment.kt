package catalog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import org.json.JSONArray
import selection.CategoriesViewModel
import yo.app.R

/**
 * All landscapes of one category (arguments "categoryId" and "categoryItem", a JSON array of
 * {id, name}). A tap picks the landscape and closes the view; a long tap removes it from the list.
 */
class CategoriesFragment : Fragment() {
    private val viewModel: CategoriesViewModel
        get() = ViewModelProviders.of(this).get(CategoriesViewModel::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val listView = inflater.inflate(R.layout.categories_fragment, container, false) as ListView
        val args = requireArguments()
        val categoryId = args.getString("categoryId") ?: ""
        val array = JSONArray(args.getString("categoryItem") ?: "[]")
        val items = ArrayList<LandscapeItem>()
        for (i in 0 until array.length()) {
            val json = array.getJSONObject(i)
            val item = LandscapeItem(categoryId, json.getString("id"))
            item.name = json.getString("name")
            items.add(item)
        }
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, items)
        listView.adapter = adapter
        listView.setOnItemClickListener { _, _, position, _ ->
            // Closed first: the pick may remove the organizer that holds this view
            parentFragmentManager.beginTransaction().remove(this).commit()
            viewModel.selectItem(items[position])
        }
        listView.setOnItemLongClickListener { _, _, position, _ ->
            val item = items.removeAt(position)
            adapter.notifyDataSetChanged()
            viewModel.removeItem(item)
            true
        }
        return listView
    }
}
