/*
 * Shows workspace menu entries in a RecyclerView, one row per entry inflated from item_workspace,
 * with an icon loaded from a URL and a name label.
 */
package com.brasara.merchant.view.shop.main

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.brasara.merchant.R
import com.brasara.merchant.pojo.WorkspaceMenu
import rx.android.common.RecyclerViewAdapter
import rx.android.common.inflate

class WorkspaceAdapter : RecyclerViewAdapter<WorkspaceAdapter.ViewHolder, WorkspaceMenu>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): ViewHolder = ViewHolder(viewGroup.inflate(R.layout.item_workspace))

    /**
     * The adapter's data must be set before any bind, since the position indexes it directly.
     */
    override fun onBindViewHolder(vh: ViewHolder, position: Int) = vh.bindData(data!![position])

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val icon = itemView.findViewById<SimpleDraweeView>(R.id.icon)
        private val name = itemView.findViewById<TextView>(R.id.name)

        fun bindData(menu: WorkspaceMenu) {
            // The Fresco view loads the image from the URL string itself.
            icon.setImageURI(menu.icoUrl)
            name.setText(menu.name)
        }
    }
}
