/*
 * RecyclerView adapter that shows each name and value pair in an item_build_info row. Row views
 * are looked up once per holder and filled with the pair's values on every bind.
 */
package rx.android.debug

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import rx.android.R
import rx.android.common.RecyclerViewAdapter
import rx.android.common.inflate

class ConfigInfoAdapter : RecyclerViewAdapter<ConfigInfoAdapter.ViewHolder, Pair<String, String>>() {
    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): ViewHolder {
        return ViewHolder(viewGroup.inflate(R.layout.item_build_info))
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // data must be set before the list binds, or the non-null assertion throws.
        data!![position].run {
            viewHolder.bind(first, second)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Both views are found once when the holder is created and reused on every rebind.
         */
        private val name = itemView.findViewById<TextView>(R.id.name)
        private val value = itemView.findViewById<TextView>(R.id.value)

        fun bind(name: String, value: String) {
            this.name.text = name
            this.value.text = value
        }
    }

}
