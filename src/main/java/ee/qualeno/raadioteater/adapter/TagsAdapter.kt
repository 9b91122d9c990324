/*
 * Renders a list of tag strings as buttons, tints at most one of them as selected, and reports
 * each tap with the tag and its index. Selection changes only through setSelectedIndex, so a tap
 * alone does not change any tint.
 */
package ee.qualeno.raadioteater.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ee.qualeno.raadioteater.R
import ee.qualeno.raadioteater.databinding.ItemTagBinding

class TagsAdapter(val data: List<String>): RecyclerView.Adapter<TagsAdapter.DataViewHolder>() {

    private var _onClickListener: OnClickListener? = null

    /**
     * -1 matches no position, so no tag is selected until setSelectedIndex is called.
     */
    private var _selectedIndex = -1

    fun setOnClickListener(listener: OnClickListener?) {
        _onClickListener = listener
    }

    interface OnClickListener {
        fun onClick(tag: String, position: Int)
    }

    fun setSelectedIndex(selectedIndex: Int) {
        _selectedIndex = selectedIndex
        // Rebinds every row so the old selection loses its dark tint and the new one gains it.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataViewHolder {
        val binding = ItemTagBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return DataViewHolder(binding)
    }

    override fun onBindViewHolder(holder: DataViewHolder, position: Int) {
        holder.bind(data[position], position, _selectedIndex == position)
    }

    override fun getItemCount() = data.size

    inner class DataViewHolder(val binding: ItemTagBinding): RecyclerView.ViewHolder(binding.root) {
        fun bind(title: String, position: Int, selected: Boolean) {
            // The listener is set again on each bind so a recycled button reports its current
            // position and tag.
            binding.buttonAction.setOnClickListener {
                _onClickListener?.onClick(data[position], position)
            }
            binding.buttonAction.backgroundTintList = ColorStateList.valueOf(itemView.context.resources.getColor(if (selected) R.color.dark_background else R.color.light_background))
            binding.buttonAction.text = title
        }
    }
}
