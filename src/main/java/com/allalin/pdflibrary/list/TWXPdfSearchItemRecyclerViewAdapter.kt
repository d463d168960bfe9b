/*
 * Shows each search hit as one row inflated from a view binding, with the list of hits replaceable
 * through setData.
 */
package com.allalin.pdflibrary.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.allalin.pdflibrary.R
import com.allalin.pdflibrary.databinding.FragmentPdfSearchBinding
import com.allalin.pdflibrary.models.TWXPdfSearchItem

/**
 * [RecyclerView.Adapter] that displays the [TWXPdfSearchItem] results of a search: the page and the
 * sentence of each hit. A tap on a row goes to the listener.
 */
class TWXPdfSearchItemRecyclerViewAdapter(
        private var mValues: List<TWXPdfSearchItem>,
        private val listener: OnSearchItemListener?
) : RecyclerView.Adapter<TWXPdfSearchItemRecyclerViewAdapter.ViewHolder>() {

    /**
     * Swaps the list without notifying the adapter, so rows change only after the caller calls a
     * notify method such as notifyDataSetChanged.
     */
    fun setData(items: List<TWXPdfSearchItem>) {
        mValues = items
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(FragmentPdfSearchBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        // Pages are shown one-based, so index 0 appears as page 1.
        holder.binding.pageNumber.text = holder.itemView.resources.getString(R.string.txt_page) + (item.pageNumber + 1)
        holder.binding.pageText.text = item.matchSentence
        // A new listener is set on each bind, so a recycled row always reports the item it shows
        // now.
        holder.itemView.setOnClickListener {
            listener?.onSearchItemClicked(item)
        }
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    class ViewHolder(val binding: FragmentPdfSearchBinding) : RecyclerView.ViewHolder(binding.root)

    interface OnSearchItemListener {
        fun onSearchItemClicked(item: TWXPdfSearchItem)
    }
}
