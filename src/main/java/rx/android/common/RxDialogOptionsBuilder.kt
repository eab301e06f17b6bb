/*
 * Shows a single-choice list dialog as an Observable: option() collects label/value pairs in
 * order, and build() shows an AlertDialog backed by an inner BaseAdapter. Tapping a row emits that
 * row's value and then closes the dialog, which completes the stream. Rows are inflated from a
 * fixed item layout, with a holder cached in the view tag.
 */
package rx.android.common

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListAdapter
import android.widget.TextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import rx.android.R

class RxDialogOptionsBuilder<Value : Any> constructor(private val context: Context) {

    private val builder: AlertDialog.Builder = AlertDialog.Builder(context).setCancelable(false)
    /**
     * Insertion order defines row positions; duplicate labels or values are kept as separate rows.
     */
    private val options: ArrayList<Pair<String, Value>> = ArrayList()

    fun title(text: String) = apply { builder.setTitle(text) }

    fun title(resId: Int) = apply { builder.setTitle(resId) }

    fun option(text: String, value: Value) = apply { options.add(text to value) }

    private fun buildAdapter(): ListAdapter = Adapter(context, options)

    fun build(): Observable<Value> = Observable
            .create<Value> { emitter ->
                builder
                        .setOnDismissListener { emitter.onComplete() }
                        .setAdapter(buildAdapter()) { _, i -> emitter.onNext(options[i].second) }
                        .show()
            }
            .observeOn(AndroidSchedulers.mainThread())

    inner class Adapter(private val context: Context, private val options: List<Pair<String, Value>>) : BaseAdapter() {

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getItem(position: Int): Pair<String, Value> = options[position]

        override fun getCount(): Int = options.size

        // A recycled convertView already carries its holder under the tag id, so only new rows are
        // inflated and tagged.
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolder<Value>
            if (convertView == null) {
                holder = createViewHolder(parent)
                holder.view.setTag(R.id.dialog_option_item_holder_tag, holder)
            } else {
                @Suppress("UNCHECKED_CAST")
                holder = convertView.getTag(R.id.dialog_option_item_holder_tag) as ViewHolder<Value>
            }
            bindData(holder, position)
            return holder.view
        }

        private fun createViewHolder(parent: ViewGroup?): ViewHolder<Value> {
            val inflater = LayoutInflater.from(context)
            return ViewHolder(inflater.inflate(R.layout.dialog_option_item, parent, false))
        }

        // Only the label is displayed; the value is used only when the row is clicked.
        private fun bindData(holder: ViewHolder<Value>, position: Int): Unit = holder.setData(options[position].first)

        inner class ViewHolder<Value>(val view: View) {
            private val text: TextView = view.findViewById(R.id.text)

            fun setData(text: String) {
                this.text.text = text
            }
        }
    }
}
