/*
 * RecyclerView adapter that marks the current store with a check view. currentIndex is recomputed
 * by id whenever data is replaced and moved on each click, and bind shows the check only on that
 * row. A click also saves the store through the delegate before calling onItemSelectListener.
 */
package com.brasara.merchant.view.shop.switching

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brasara.merchant.R
import com.brasara.merchant.common.config.Config
import com.brasara.merchant.pojo.Store
import rx.android.common.RecyclerViewAdapter
import rx.android.common.inflate
import rx.android.common.isShow

/**
 * 切换门店适配器.
 */
class SwitchingShopAdapter : RecyclerViewAdapter<SwitchingShopAdapter.ViewHolder, Store>() {
    var onItemSelectListener: ((Store) -> Unit)? = null
    private var currentStore: Store? by AdapterStoreProperty(Config.cache, Config.CURRENT_STORE.name)
    /**
     * A value of -1 means no row is checked.
     */
    private var currentIndex = -1

    init {
        // The old row is redrawn to clear its check before the new row is drawn; clicking row 2
        // while row 0 is checked refreshes rows 0 and 2.
        onItemClickListener = { index, store ->
            currentStore = store
            if (currentIndex != -1) notifyItemChanged(currentIndex)
            currentIndex = index
            notifyItemChanged(currentIndex)
            onItemSelectListener?.invoke(store)
        }
    }

    override var data: List<Store>?
        get() = super.data
        set(value) {
            super.data = value
            // The index is updated before the notify so that rebound rows see the new value.
            updateCurrentIndex()
            notifyDataSetChanged()
        }

    private fun updateCurrentIndex() {
        currentIndex = findIndex(currentStore)
    }

    private fun findIndex(item: Store?): Int {
        if (data == null || item == null) return -1
        for ((index, store) in data!!.withIndex())
            // Stores are matched by id because a fetched list holds new objects; the first match
            // wins, and null data or no saved store gives -1.
            if (store.id == item.id)
                return index
        return -1
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int) =
        ViewHolder(viewGroup.inflate(R.layout.item_switching_shop))

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.bind(position, data!![position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val name = itemView.findViewById<TextView>(R.id.name)
        private val phone = itemView.findViewById<TextView>(R.id.phone)
        private val address = itemView.findViewById<TextView>(R.id.address)
        private val checked = itemView.findViewById<View>(R.id.checked)

        fun bind(index: Int, store: Store) {
            name.text = store.name
            phone.text = store.contactWay
            // The complete address is preferred, with the plain address used when it is null.
            address.text = store.completeAddress ?: store.address
            checked.isShow = currentIndex == index
        }
    }
}
