/*
 * Wraps another RecyclerViewAdapter and, once a footer view is set, adds it as one extra row after
 * the wrapped items. Row types, holder creation and binding are delegated to the wrapped adapter
 * for data positions, while the footer gets a plain holder. Item clicks are reported through this
 * wrapper's own listener, using the wrapped adapter's data.
 */
package com.brasara.merchant.view.shop.main

import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import rx.android.common.RecyclerViewAdapter

class FooterRecyclerWrapper<VH : RecyclerView.ViewHolder, T>(private val adapter: RecyclerViewAdapter<VH, T>)
    : RecyclerViewAdapter<VH, T>() {

    /**
     * This type is also passed unchanged to the wrapped adapter's onCreateViewHolder.
     */
    private var ITEM_TYPE_ORIGIN = 0
    private val ITEM_TYPE_FOOTER = 1

    private var footer: View? = null

    fun setFooterView(footer: View?) {
        this.footer = footer
    }

    override fun getItemCount(): Int {
        // With 3 items and a footer set, the count is 4.
        return if (footer != null) adapter.itemCount + 1
        else adapter.itemCount
    }

    override fun onViewAttachedToWindow(holder: VH) {
        // The listener is set again on every attach, so a rebound holder reports its current
        // position.
        holder.itemView.setOnClickListener {
            // Clicks at or past the data size are ignored. With 3 items, the footer at position 3
            // has no item to report. So is NO_POSITION (-1), while the holder is removed or rebound.
            val position = holder.absoluteAdapterPosition
            if (position in 0 until (adapter.data?.size ?: 0)) {
                onItemClickListener?.invoke(position, adapter.data!![position])
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // With 3 items, positions 0 to 2 are wrapped rows and position 3 is the footer.
        return if (position < adapter.itemCount) ITEM_TYPE_ORIGIN else ITEM_TYPE_FOOTER
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): VH {
        return if (type == ITEM_TYPE_ORIGIN) {
            adapter.onCreateViewHolder(parent, type)
        } else {
            // A footer must be set before a footer row is created, or footer!! throws.
            FooterViewHolder(footer!!) as VH
        }
    }

    override fun onBindViewHolder(vh: VH, position: Int) {
        if (position < adapter.itemCount) {
            adapter.onBindViewHolder(vh, position)
        } else {
            Log.d("FooterRecyclerWrapper", "onBindViewHolder  footer ")
        }
    }

    class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
