/*
 * Keeps an ordered list of unique scanned code strings for a RecyclerView, where each row shows a
 * 1-based label, the code text and a remove button wired back to remove. add rejects duplicates
 * and reports whether it inserted, while removal and clearing refresh the whole list.
 */
package com.brasara.merchant.view.code

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brasara.merchant.R

class CodeAdapter: RecyclerView.Adapter<CodeAdapter.ViewHolder>()
{
    val data = arrayListOf<String>()

    fun add(code: String): Boolean
    {
        // Duplicates are found by a linear search of the list; false tells the caller that nothing
        // was added.
        return if (code in data) false
        else
        {
            data += code
            notifyItemInserted(data.size - 1)
            true
        }
    }

    fun remove(index: Int)
    {
        data.removeAt(index)
        // A full refresh rebinds every row, so the 1-based labels of the rows after the removed
        // one are renumbered.
        notifyDataSetChanged()
    }

    fun clear()
    {
        data.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount() = data.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
    {
        return LayoutInflater.from(parent.context)
                .inflate(R.layout.item_qr, parent, false)
                .let { ViewHolder(it) }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int)
    {
        // Positions are 0-based and labels 1-based, so position 0 is shown as 1.
        holder.bind(position + 1, data[position])
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
    {
        private val index: TextView = itemView.findViewById(R.id.index)
        private val text: TextView = itemView.findViewById(R.id.text)

        init
        {
            itemView.findViewById<View>(R.id.remove).setOnClickListener {
                // adapterPosition is read at click time, so it stays correct after earlier rows
                // are removed; it is NO_POSITION until the list relays out, and the tap is then dropped.
                if (adapterPosition != RecyclerView.NO_POSITION) remove(adapterPosition)
            }
        }

        fun bind(index: Int, text: String)
        {
            this.index.text = "码$index"
            this.text.text = text
        }
    }
}
