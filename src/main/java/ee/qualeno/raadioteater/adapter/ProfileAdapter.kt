/*
 * Shows a fixed list of three localized profile actions as rows and reports which row was tapped
 * by its index. The caller registers an OnClickListener and compares the index it receives with
 * the POSITION_ constants, which follow the order of the string list built from the context.
 */
package ee.qualeno.raadioteater.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ee.qualeno.raadioteater.R
import ee.qualeno.raadioteater.databinding.ItemProfileBinding

class ProfileAdapter(context: Context): RecyclerView.Adapter<ProfileAdapter.DataViewHolder>() {

    companion object {

        /**
         * Each constant is an index into data below, so reordering that list changes which action
         * a constant refers to.
         */
        const val POSITION_DOWNLOADS = 0
        const val POSITION_FAVORITES = 1
        const val POSITION_HISTORY = 2

    }

    private val data = listOf(
        context.getString(R.string.profile_action_downloads),
        context.getString(R.string.profile_action_favorites),
        context.getString(R.string.profile_action_resume)
    )

    /**
     * Stays null until setOnClickListener is called, and the safe call on it drops taps made
     * before then.
     */
    private var _onClickListener: OnClickListener? = null

    fun setOnClickListener(listener: OnClickListener?) {
        _onClickListener = listener
    }

    interface OnClickListener {
        fun onClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataViewHolder {
        val binding = ItemProfileBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return DataViewHolder(binding)
    }

    override fun onBindViewHolder(holder: DataViewHolder, position: Int) {
        holder.bind(data[position])
        holder.itemView.setOnClickListener {
            _onClickListener?.onClick(position)
        }
    }

    override fun getItemCount() = data.size


    inner class DataViewHolder(val binding: ItemProfileBinding): RecyclerView.ViewHolder(binding.root) {
        fun bind(title: String) {
            binding.textviewTitle.text = title
        }
    }
}
