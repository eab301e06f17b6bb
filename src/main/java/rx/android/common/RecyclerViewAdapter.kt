/*
 * Base RecyclerView adapter over a nullable item list, whose row click listeners are set on attach
 * and cleared on detach, reporting the clicked position and item.
 */
package rx.android.common

import androidx.recyclerview.widget.RecyclerView

abstract class RecyclerViewAdapter<VH : RecyclerView.ViewHolder, T> : RecyclerView.Adapter<VH>() {

    open var data: List<T>? = null
    var onItemClickListener: ((position: Int, T) -> Unit)? = null

    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        return data?.size ?: 0
    }

    override fun onViewAttachedToWindow(holder: VH) {
        holder.itemView.setOnClickListener {
            val index = holder.adapterPosition
            onItemClickListener?.invoke(index, data!![index])
        }
    }

    override fun onViewDetachedFromWindow(holder: VH) {
        holder.itemView.setOnClickListener(null)
    }

}
