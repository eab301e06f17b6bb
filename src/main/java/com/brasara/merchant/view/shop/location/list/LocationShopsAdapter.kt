/*
 * Fills one row per Store from the item_location_shop layout, showing the store's name and
 * address. onBindViewHolder takes the store at the given position from the inherited data list and
 * passes it to ViewHolder.bindData. bindData keeps a reference to that store and sets both text
 * views.
 */
package com.brasara.merchant.view.shop.location.list

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brasara.merchant.R
import com.brasara.merchant.pojo.Store
import rx.android.common.RecyclerViewAdapter
import rx.android.common.inflate

class LocationShopsAdapter : RecyclerViewAdapter<LocationShopsAdapter.ViewHolder, Store>() {
    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): ViewHolder {
        return ViewHolder(viewGroup.inflate(R.layout.item_location_shop, false))
    }

    override fun onBindViewHolder(vh: ViewHolder, position: Int) {
        val store = data!![position]
        vh.bindData(store)
    }

    class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * The views are looked up once per holder, so binding a recycled row only needs to set the
         * text.
         */
        private val name: TextView = itemView.findViewById(R.id.name)
        private val address: TextView = itemView.findViewById(R.id.address)

        private var data: Store? = null

        init {
            // The edit button currently has no action.
            itemView.findViewById<View>(R.id.edit).setOnClickListener {
            }
        }

        fun bindData(data: Store) {
            this.data = data

            name.text = data.name
            address.text = data.address
        }
    }
}
