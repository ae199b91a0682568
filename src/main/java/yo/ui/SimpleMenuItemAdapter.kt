/*
 * Lists SimpleMenuItem rows; ArrayAdapter shows each item's toString, which is its title.
 */
package yo.ui

import android.content.Context
import android.widget.ArrayAdapter

class SimpleMenuItemAdapter(context: Context, layoutRes: Int, textViewRes: Int, items: Array<SimpleMenuItem>) :
    ArrayAdapter<SimpleMenuItem>(context, layoutRes, textViewRes, items)
