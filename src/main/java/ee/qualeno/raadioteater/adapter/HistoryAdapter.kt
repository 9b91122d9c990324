/*
 * Shows previously played Content items with a Picasso-loaded image, a title, an optional episode
 * line and the saved progress. Remove and play taps go to the listener set with
 * setOnClickListener. Play taps read the progress again at tap time, so the listener gets the
 * current value and not the one from bind. notifyItemChanged rebinds a row, which rereads
 * progress, and notifyItemRemoved works on a copy of the list.
 */
package ee.qualeno.raadioteater.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import ee.qualeno.raadioteater.Application
import ee.qualeno.raadioteater.R
import ee.qualeno.raadioteater.databinding.ItemHistoryBinding
import ee.qualeno.raadioteater.extension.hoursMinutesAndSeconds
import ee.qualeno.raadioteater.model.Content
import ee.qualeno.raadioteater.model.Progress

class HistoryAdapter(var data: List<Content>) : RecyclerView.Adapter<HistoryAdapter.DataViewHolder>() {
    private var _onClickListener: OnClickListener? = null

    fun setOnClickListener(onClickListener: OnClickListener?) {
        this._onClickListener = onClickListener
    }

    /**
     * Matches by id, and does nothing if no row has that id. The ignored payload means a full
     * rebind.
     */
    fun notifyItemChanged(item: Content) {
        val index = data.indexOfFirst { it.id == item.id }
        if (index >= 0) {
            super.notifyItemChanged(index, item)
        }
    }

    /**
     * Matches by equals; a missing item is ignored. The list is copied before the item is removed,
     * so the item count is already lower when RecyclerView is notified.
     */
    fun notifyItemRemoved(item: Content) {
        val index = data.indexOf(item)
        if (index == -1) {
            return
        }
        data = data.toMutableList().apply { removeAt(index) }
        super.notifyItemRemoved(index)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataViewHolder {
        val binding = ItemHistoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return DataViewHolder(binding)
    }

    override fun onBindViewHolder(holder: DataViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class DataViewHolder(val binding: ItemHistoryBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: Content) {
            val progress = Application.shared.historyManager.getProgress(item)
            // When there is no image, the pending request is cancelled and the view cleared, so a
            // recycled row doesn't show a previous item's picture.
            if (item.smallSquareImage != null) {
                Picasso.get().load(item.smallSquareImage).into(binding.imageview)
            }
            else {
                Picasso.get().cancelRequest(binding.imageview)
                binding.imageview.setImageDrawable(null)
            }
            // The title colour is set in both branches because recycled rows keep the earlier
            // colour. Standalone items use the main colour, while episodes show their own heading
            // in the dimmer colour above a main-colour description.
            if ((item.episode ?: 0) == 0) {
                binding.textviewTitle.text = item.heading
                binding.textviewTitle.setTextColor(itemView.context.resources.getColor(R.color.main_text))
                binding.textviewDescription.text = ""
                binding.textviewDescription.visibility = View.GONE
            }
            else {
                val subHeading = item.subHeading ?: ""
                binding.textviewTitle.text = item.heading
                binding.textviewTitle.setTextColor(itemView.context.resources.getColor(R.color.main_alpha75_text))
                binding.textviewDescription.text = itemView.context.getString(R.string.downloads_format_episode)
                    .replace("%@", (item.episode ?: 0).toString()) + (if (subHeading.isEmpty()) "" else ". $subHeading")
                binding.textviewDescription.visibility = View.VISIBLE
                binding.textviewDescription.setTextColor(itemView.context.resources.getColor(R.color.main_text))
            }
            // Finished items show the finished label, unfinished ones the resume text with the
            // formatted position, and no progress clears the text.
            if (progress != null) {
                if (progress.finished) {
                    binding.textviewProgress.text = itemView.context.getString(R.string.content_label_finished)
                }
                else {
                    val progressString = itemView.context.getString(R.string.content_format_resume)
                        .replace("%@", String.hoursMinutesAndSeconds(progress.progress.toFloat()))
                    binding.textviewProgress.text = progressString
                }
            }
            else {
                binding.textviewProgress.text = ""
            }
            binding.root.setOnClickListener {
                // Progress is fetched again here rather than reused from bind, so a change made
                // since the row was bound reaches the listener.
                _onClickListener?.onTogglePlayPause(item, Application.shared.historyManager.getProgress(item))
            }
            binding.buttonRemove.setOnClickListener {
                _onClickListener?.onToggleRemove(item)
            }
            binding.buttonPlayPause.setOnClickListener {
                _onClickListener?.onTogglePlayPause(item, Application.shared.historyManager.getProgress(item))
            }
        }
    }

    interface OnClickListener {
        fun onToggleRemove(item: Content)
        fun onTogglePlayPause(item: Content, progress: Progress?)
    }
}
