/*
 * Shows one PageSection in a RecyclerView as a header row followed by one row per content item.
 * Position 0 is always the header bound to section.header, and position n maps to section.data[n -
 * 1]. Item-row clicks and the header's back button both go to one optional listener, and with none
 * set they do nothing. Item rows load their image with Picasso.
 */
package ee.qualeno.raadioteater.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import ee.qualeno.raadioteater.databinding.ItemCategoryHeaderBinding
import ee.qualeno.raadioteater.databinding.ItemCategoryItemBinding
import ee.qualeno.raadioteater.model.Content
import ee.qualeno.raadioteater.model.PageSection

class CategoryAdapter(val section: PageSection) :
    RecyclerView.Adapter<CategoryAdapter.DataViewHolder>() {
    /**
     * Read when a click happens rather than at bind time, so a listener set after binding still
     * gets clicks.
     */
    private var onClickListener: OnClickListener? = null

    /**
     * Set the OnClickListener to receive click events
     * @param onClickListener Single click listener
     */
    fun setOnClickListener(onClickListener: OnClickListener?) {
        this.onClickListener = onClickListener
    }

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataViewHolder {
        val holder: DataViewHolder
        if (viewType == TYPE_HEADER) {
            holder = HeaderViewHolder(
                ItemCategoryHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
        } else {
            holder = ItemViewHolder(
                ItemCategoryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
        }
        return holder
    }

    override fun onBindViewHolder(holder: DataViewHolder, position: Int) {
        if (position == 0) {
            holder.bind(section.header)
        } else {
            // Offset by one for the header, so position 3 binds section.data[2].
            val content = section.data[position - 1]
            holder.bind(content)
            holder.itemView.setOnClickListener {
                onClickListener?.onClick(content)
            }

        }
    }

    /**
     * The extra one is the header row, so an empty data list still shows the header.
     */
    override fun getItemCount(): Int = section.data.size + 1

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            TYPE_HEADER
        } else {
            TYPE_ITEM
        }
    }

    /**
     * Both overloads exist so onBindViewHolder can call bind without casting, and each subclass
     * leaves the one it does not use empty.
     */
    abstract class DataViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: String)
        abstract fun bind(item: Content)
    }

    inner class HeaderViewHolder(val binding: ItemCategoryHeaderBinding) :
        DataViewHolder(binding.root) {
        override fun bind(item: String) {
            binding.textviewTitle.text = item
            binding.buttonBack.setOnClickListener {
                onClickListener?.onBack()
            }
        }

        override fun bind(item: Content) {}
    }

    inner class ItemViewHolder(val binding: ItemCategoryItemBinding) :
        DataViewHolder(binding.root) {
        override fun bind(item: String) {}

        override fun bind(item: Content) {
            binding.textviewTitle.text = item.heading
            item.smallSquareImage?.let { url ->
                Picasso.get()
                    .load(url)
                    .into(binding.imageview)
            } ?: run {
                // Cancelling any pending load and clearing the image keeps a recycled row from
                // showing an earlier item's picture.
                Picasso.get().cancelRequest(binding.imageview)
                binding.imageview.setImageDrawable(null)
            }
        }
    }

    /**
     * onBack comes from the header's back button, and onClick comes from any item row.
     */
    interface OnClickListener {
        fun onClick(content: Content)
        fun onBack()
    }
}
