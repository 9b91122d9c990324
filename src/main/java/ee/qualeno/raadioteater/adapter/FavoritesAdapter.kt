/*
 * Shows favorite Content items in a RecyclerView, each row with a Picasso-loaded image, a title
 * and an optional episode line. Row, remove and play/pause taps are handed to the listener set
 * with setOnClickListener, and the adapter keeps no state beyond data and that listener. Removal
 * works on a copy of the list, followed by a RecyclerView notification.
 */
package ee.qualeno.raadioteater.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import ee.qualeno.raadioteater.R
import ee.qualeno.raadioteater.databinding.ItemFavoriteBinding
import ee.qualeno.raadioteater.model.Content

class FavoritesAdapter(var data: List<Content>) : RecyclerView.Adapter<FavoritesAdapter.DataViewHolder>() {
    private var _onClickListener: OnClickListener? = null

    fun setOnClickListener(onClickListener: OnClickListener?) {
        this._onClickListener = onClickListener
    }

    /**
     * Found by equals; an absent item is a no-op with no notification.
     */
    fun notifyItemRemoved(item: Content) {
        val index = data.indexOf(item)
        if (index == -1) {
            return
        }
        // Builds a new list without the item before notifying, so getItemCount matches the removal
        // RecyclerView is told about.
        data = data.toMutableList().apply { removeAt(index) }
        super.notifyItemRemoved(index)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataViewHolder {
        val binding = ItemFavoriteBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return DataViewHolder(binding)
    }

    override fun onBindViewHolder(holder: DataViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class DataViewHolder(val binding: ItemFavoriteBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: Content) {
            // Without an image, any pending load for this recycled view is cancelled and the
            // drawable cleared, so an earlier item's picture cannot appear here.
            if (item.smallSquareImage != null) {
                Picasso.get().load(item.smallSquareImage)
                    .into(binding.imageview)
            }
            else {
                Picasso.get().cancelRequest(binding.imageview)
                binding.imageview.setImageDrawable(null)
            }
            if ((item.episode ?: 0) == 0) {
                binding.textviewTitle.text = item.heading
                binding.textviewDescription.text = ""
                binding.textviewDescription.visibility = View.GONE
            }
            else {
                val subHeading = item.subHeading ?: ""
                // Title fallback for episodes: root content heading, then parentContentHeading,
                // then the item's own heading.
                binding.textviewTitle.text = item.rootContent?.heading ?: item.parentContentHeading ?: item.heading
                binding.textviewDescription.text = itemView.context.getString(R.string.downloads_format_episode)
                    .replace("%@", (item.episode ?: 0).toString()) + (if (subHeading.isEmpty()) "" else ". $subHeading")
                binding.textviewDescription.visibility = View.VISIBLE
            }

            // Tapping the row opens the item through onItemClick, while the play button alone
            // toggles playback.
            binding.root.setOnClickListener {
                _onClickListener?.onItemClick(item)
            }
            binding.buttonRemove.setOnClickListener {
                _onClickListener?.onToggleRemove(item)
            }
            binding.buttonPlayPause.setOnClickListener {
                _onClickListener?.onTogglePlayPause(item)
            }
        }
    }

    interface OnClickListener {
        fun onItemClick(item: Content)
        fun onToggleRemove(item: Content)
        fun onTogglePlayPause(item: Content)
    }
}
