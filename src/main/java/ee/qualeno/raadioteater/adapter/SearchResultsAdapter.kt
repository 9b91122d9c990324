/*
 * Shows search results as a list with one header row on top followed by one row per Content.
 * Position 0 is the header, and every later position p maps to data[p - 1]; getItemViewType and
 * onCreateViewHolder pick the matching holder for each case. Both holders extend DataViewHolder so
 * onBindViewHolder can call bind without casting, and each holder leaves the overload that does
 * not apply to it empty.
 */
package ee.qualeno.raadioteater.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import ee.qualeno.raadioteater.R
import ee.qualeno.raadioteater.databinding.ItemCategoryItemBinding
import ee.qualeno.raadioteater.databinding.ItemSearchHeaderBinding
import ee.qualeno.raadioteater.model.Content

class SearchResultsAdapter(val data: List<Content>): RecyclerView.Adapter<SearchResultsAdapter.DataViewHolder>() {

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
    }

    private var _onClickListener: OnClickListener? = null

    fun setOnClickListener(listener: OnClickListener?) {
        _onClickListener = listener
    }

    interface OnClickListener {
        fun onClick(item: Content)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataViewHolder {
        return if (viewType == TYPE_HEADER) {
            val binding = ItemSearchHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            HeaderViewHolder(binding)
        }
        else {
            val binding = ItemCategoryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            ItemViewHolder(binding)
        }
    }

    override fun onBindViewHolder(holder: DataViewHolder, position: Int) {
        // The header gets the localized results label and no click handler.
        if (position == 0)
            holder.bind(holder.itemView.context.getString(R.string.search_label_results))
        else {
            // Shifted by one for the header: with three results the count is 4, and position 2
            // binds data[1].
            val item = data[position - 1]
            holder.bind(item)
            holder.itemView.setOnClickListener {
                _onClickListener?.onClick(item)
            }
        }
    }

    /**
     * One extra row for the header, so an empty result list still shows the header alone.
     */
    override fun getItemCount() = data.size + 1

    override fun getItemViewType(position: Int): Int {
        return if (position == 0)
            TYPE_HEADER
        else
            TYPE_ITEM
    }

    abstract class DataViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: Content)
        abstract fun bind(item: String)
    }

    inner class HeaderViewHolder(val binding: ItemSearchHeaderBinding): DataViewHolder(binding.root) {
        /**
         * A header has no Content to show, so this overload does nothing.
         */
        override fun bind(item: Content) {}

        override fun bind(item: String) {
            binding.textviewTitle.text = item
        }
    }

    inner class ItemViewHolder(val binding: ItemCategoryItemBinding): DataViewHolder(binding.root) {
        override fun bind(item: String) {}

        override fun bind(item: Content) {
            binding.textviewTitle.text = item.heading
            // When there is no image URL, any pending load is cancelled and the image view cleared.
            item.smallSquareImage?.let {
                // Picasso loads the small square image asynchronously into the row's image view.
                Picasso.get().load(it).into(binding.imageview)
            } ?: run {
                Picasso.get().cancelRequest(binding.imageview)
                binding.imageview.setImageDrawable(null)
            }
        }
    }
}
