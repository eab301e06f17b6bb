/*
 * Lists Business groups, each card showing the group's name and a table with one row per child
 * entry giving its name and remark. Row views are pooled in a list that the adapter owns and every
 * card shares. bind first moves a card's old rows into that pool, then takes one row per child
 * from it, inflating a new row only when the pool is empty.
 */
package com.brasara.merchant.view.shop.business

import android.view.View
import android.view.ViewGroup
import android.widget.TableLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brasara.merchant.R
import com.brasara.merchant.pojo.Business
import rx.android.common.RecyclerViewAdapter
import rx.android.common.inflate

class BusinessAdapter : RecyclerViewAdapter<BusinessAdapter.ViewHolder, Business>() {

    /**
     * Held by the adapter rather than by each card, so a row freed by one card can be reused by
     * another.
     */
    private val tableItemCache = mutableListOf<ViewHolder.TableItemViewHolder>()

    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): ViewHolder {
        val view = viewGroup.inflate(R.layout.item_business, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(vh: ViewHolder, position: Int) {
        vh.bind(data!![position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val name = itemView.findViewById<TextView>(R.id.businessTypeName)
        private val table = itemView.findViewById<TableLayout>(R.id.table)

        fun bind(data: Business) {
            name.text = data.name

            // Rows after the header are recycled into the cache before rebinding
            for (i in 1 until table.childCount) {
                // Index 1 each time, because removing a row shifts the next one down and the range
                // was fixed from the starting count. With 4 children, three rows go and the header
                // at 0 stays.
                val view = table.getChildAt(1)
                // Rows past the header are only ever added by the loop below, and createNewRow
                // tags every row with its holder.
                val holder = (view.tag as TableItemViewHolder)
                table.removeView(view)
                recycleTableItem(holder)
            }

            // A null children list counts as zero, leaving just the header.
            for (i in 0 until (data.children?.size ?: 0)) {
                val item = getTableItem(table)
                item.bind(data.children!![i])
                table.addView(item.itemView)
            }
        }

        private fun getTableItem(parent: ViewGroup): TableItemViewHolder {
            // Takes the first pooled row, so rows come back in the order they were freed.
            return if (tableItemCache.size > 0) {
                tableItemCache.removeAt(0)
            } else createNewRow(parent)
        }

        private fun recycleTableItem(item: TableItemViewHolder) {
            tableItemCache.add(item)
        }

        private fun createNewRow(parent: ViewGroup): TableItemViewHolder {
            val view = parent.inflate(R.layout.table_row_business_item, false)
            val holder = TableItemViewHolder(view)
            // The tag is how bind finds the holder again when the row is removed from the table.
            view.tag = holder
            return holder
        }

        inner class TableItemViewHolder(val itemView: View) {
            private val name = itemView.findViewById<TextView>(R.id.name)
            private val value = itemView.findViewById<TextView>(R.id.value)

            fun bind(data: Business) {
                name.text = data.name
                value.text = data.remark
            }
        }
    }
}
