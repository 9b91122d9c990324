/*
 * Shows downloaded Content items in a RecyclerView, one row per item, with a title, an optional
 * episode line, the saved listening progress and a play/pause icon that follows the global audio
 * manager. Row, remove and play/pause taps go to the listener set with setOnClickListener, and the
 * adapter does not change the list on a tap. bind records the row that matches the audio manager's
 * current content in _selectedContent, and notifyItemChanged uses that record to refresh both the
 * new and the previously highlighted rows.
 */
package ee.qualeno.raadioteater.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ee.qualeno.raadioteater.Application
import ee.qualeno.raadioteater.R
import ee.qualeno.raadioteater.databinding.ItemDownloadBinding
import ee.qualeno.raadioteater.extension.hoursMinutesAndSeconds
import ee.qualeno.raadioteater.model.Content

class DownloadsAdapter(var data: List<Content>) : RecyclerView.Adapter<DownloadsAdapter.DataViewHolder>() {
    private var _onClickListener: OnClickListener? = null
    /**
     * Set only inside bind, never on a tap: it holds the last bound item whose id matched the
     * audio manager's current content, and it stays until another matching row binds.
     */
    private var _selectedContent: Content? = null

    val selectedContent get() = _selectedContent

    fun setOnClickListener(onClickListener: OnClickListener?) {
        this._onClickListener = onClickListener
    }

    /**
     * Rows are matched by id, not by equality. Example: if row 3 is highlighted and the item at
     * row 5 becomes current, both rows 5 and 3 are refreshed. If the item is not in data, only the
     * old row refreshes. The payload is ignored because only the two-argument onBindViewHolder is
     * overridden, so each refresh runs a full bind.
     */
    fun notifyItemChanged(item: Content) {
        val firstIndex = data.indexOfFirst { it.id == item.id }
        // Also refresh the previously selected row so its highlight is cleared
        val secondIndex = data.indexOfFirst { it.id == _selectedContent?.id }
        if (firstIndex >= 0) {
            super.notifyItemChanged(firstIndex, item)
        }
        // Skips a second notification when the changed item is also the previously selected one.
        if (secondIndex != -1 && secondIndex != firstIndex) {
            super.notifyItemChanged(secondIndex, item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataViewHolder {
        val binding = ItemDownloadBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return DataViewHolder(binding)
    }

    override fun onBindViewHolder(holder: DataViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun notifyItemRemoved(item: Content) {
        // Looks the item up by equals, unlike the id match in notifyItemChanged; an item not found
        // this way is ignored and nothing is notified.
        val index = data.indexOf(item)
        if (index == -1) {
            return
        }
        // The list is replaced by a copy without the item before notifying, so getItemCount
        // already reflects the removal RecyclerView animates; the list passed in by the caller is
        // left as it was.
        data = data.toMutableList().apply { removeAt(index) }
        super.notifyItemRemoved(index)
    }

    inner class DataViewHolder(val binding: ItemDownloadBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: Content) {
            val progress = Application.shared.historyManager.getProgress(item)
            // A null or zero episode counts as a standalone item, so the title is its own heading
            // and the description is hidden. Otherwise the title prefers the root content's
            // heading.
            if ((item.episode ?: 0) == 0) {
                binding.textviewTitle.text = item.heading
                binding.textviewDescription.text = ""
                binding.textviewDescription.visibility = View.GONE
            }
            else {
                val subHeading = item.subHeading ?: ""
                binding.textviewTitle.text = item.rootContent?.heading ?: item.heading
                // Example: with episode 4 and subHeading "Intro", "%@" becomes "4" and ". Intro"
                // is appended. An empty or null subHeading appends nothing.
                binding.textviewDescription.text = itemView.context.getString(R.string.downloads_format_episode)
                    .replace("%@", (item.episode ?: 0).toString()) + (if (subHeading.isEmpty()) "" else ". $subHeading")
                binding.textviewDescription.visibility = View.VISIBLE
            }

            binding.buttonRemove.setOnClickListener {
                _onClickListener?.onToggleRemove(item)
            }
            binding.root.setOnClickListener {
                _onClickListener?.onTogglePlayPause(item)
            }
            binding.buttonPlayPause.setOnClickListener {
                _onClickListener?.onTogglePlayPause(item)
            }
            // Every branch sets the text, clearing it when there is no progress, so a recycled row
            // never keeps another item's progress.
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
            // Both the background and the icon are set in every branch, because a recycled holder
            // otherwise keeps the highlight of the row it showed before.
            val audioContent = Application.shared.audioManager.currentContent
            if (audioContent?.id == item.id) {
                _selectedContent = item
                binding.root.setBackgroundResource(R.color.dark_background)
                if (Application.shared.audioManager.isPlaying) {
                    binding.buttonPlayPause.setImageResource(R.drawable.ic_pause)
                }
                else {
                    binding.buttonPlayPause.setImageResource(R.drawable.ic_play)
                }
            }
            else {
                binding.buttonPlayPause.setImageResource(R.drawable.ic_play)
                binding.root.setBackgroundResource(R.color.main_background)
            }
        }
    }

    interface OnClickListener {
        fun onToggleRemove(item: Content)
        fun onTogglePlayPause(item: Content)
    }
}
