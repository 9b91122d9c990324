/*
 * Drives a detail screen in a RecyclerView. Position 0 is a header, 1 an actions row, 2 a season
 * selector, then one row per episode of the selected key from the ContentPaginator, then one
 * related-content row. The private _key decides which episode list is shown, and every count, type
 * and bind lookup reads episodes.data(_key), so a season switch must report the size change. That
 * switch goes through the tag click handler. Taps are forwarded to one optional OnClickListener,
 * and the favorite state is held here until setFavorite changes it.
 */
package ee.qualeno.raadioteater.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import ee.qualeno.raadioteater.Application
import ee.qualeno.raadioteater.R
import ee.qualeno.raadioteater.databinding.ItemContentActionsBinding
import ee.qualeno.raadioteater.databinding.ItemContentHeaderBinding
import ee.qualeno.raadioteater.databinding.ItemContentItemBinding
import ee.qualeno.raadioteater.databinding.ItemContentRelatedBinding
import ee.qualeno.raadioteater.databinding.ItemContentSeasonsBinding
import ee.qualeno.raadioteater.extension.hoursMinutesAndSeconds
import ee.qualeno.raadioteater.manager.DownloadManager
import ee.qualeno.raadioteater.model.Content
import ee.qualeno.raadioteater.model.PageSection
import ee.qualeno.raadioteater.model.Progress
import ee.qualeno.raadioteater.util.ContentPaginator
import kotlin.math.min

/**
 * When content is null, only the header row exists; the actions, seasons, episode and related rows
 * all need a non-null content. episodes must hold at least one key, because the first key is taken
 * with first(), which throws on an empty collection.
 */
class ContentAdapter(
    val content: Content?,
    val related: List<Content>,
    favorite: Boolean,
    val episodes: ContentPaginator
) : RecyclerView.Adapter<ContentAdapter.DataViewHolder>() {

    /**
     * Callbacks the host implements; the adapter only forwards taps and never changes playback,
     * favorites or downloads itself.
     */
    interface OnClickListener {
        fun onClick(content: Content, progress: Progress?)
        fun onClick(section: PageSection)
        fun onTogglePlayPause(content: Content)
        fun onToggleFavorite(state: Boolean)
        fun onToggleDownload(content: Content)
        fun onBack()
        fun onInfo()
    }

    /**
     * Common base so that onBindViewHolder can call bind on any row; the actions, seasons and
     * related rows ignore the item they receive.
     */
    abstract class DataViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: Content)
    }

    /**
     * Shows the title and description of the root content when there is one, falling back to the
     * item's own heading and leading.
     */
    inner class HeaderViewHolder(val binding: ItemContentHeaderBinding): DataViewHolder(binding.root) {
        override fun bind(item: Content) {
            item.mainImage?.let {
                Picasso.get().load(it).into(binding.imageview)
            }
            binding.cardviewImage.visibility = View.VISIBLE
            binding.textviewTitle.text = item.rootContent?.heading ?: item.heading
            binding.textviewDescription.text = item.rootContent?.leading ?: item.leading
            registerHandler()
        }

        /**
         * Used when the adapter has no content: it hides the image card but keeps the back button
         * working.
         */
        fun bind() {
            binding.cardviewImage.visibility = View.GONE
            registerHandler()
        }

        /**
         * The listener is read at click time, so a listener set after binding still receives the
         * back tap.
         */
        private fun registerHandler() {
            binding.buttonBack.setOnClickListener {
                if ( _onClickListener != null ) {
                    _onClickListener!!.onBack()
                }
            }
        }
    }

    /**
     * Rebuilds the horizontal tag strip on every bind; in list mode the strip gets no adapter, so
     * no season can be picked.
     */
    inner class SeasonsViewHolder(val binding: ItemContentSeasonsBinding): DataViewHolder(binding.root) {
        override fun bind(item: Content) {

            binding.recyclerviewData.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)

            if ( episodes.isList ) {
                binding.recyclerviewData.adapter = null
            } else {
                val adapter = TagsAdapter(episodes.keys)
                adapter.setOnClickListener(object: TagsAdapter.OnClickListener {
                    override fun onClick(tag: String, position: Int) {
                        // itemCount calls getItemCount, which depends on _key, so the count is
                        // read before and after the switch. Example: going from a 5-episode key
                        // (count 9) to a 2-episode key (count 6) gives commonCount 6, refreshes
                        // positions 3 to 5 and removes positions 6 to 8.
                        val oldCount = itemCount
                        _key = tag
                        val newCount = itemCount
                        val commonCount = min(oldCount, newCount)
                        adapter.setSelectedIndex(episodes.keys.indexOf(_key))
                        // Positions below COUNT_HEADER are the header, actions and seasons rows,
                        // which do not depend on the season, so only rows from 3 up are refreshed,
                        // with the content as payload.
                        if ( commonCount > COUNT_HEADER ) {
                            notifyItemRangeChanged(COUNT_HEADER, commonCount - COUNT_HEADER, content)
                        }
                        // The difference between the two counts is reported as a removal or
                        // insertion at the tail, so RecyclerView's count matches getItemCount
                        // again.
                        if ( oldCount > newCount ) {
                            notifyItemRangeRemoved(newCount, oldCount - newCount)
                        } else if ( oldCount < newCount ) {
                            notifyItemRangeInserted(oldCount, newCount - oldCount)
                        }
                    }
                })
                // Highlights the current key each time the row is bound, including after
                // recycling.
                adapter.setSelectedIndex(episodes.keys.indexOf(_key))
                binding.recyclerviewData.adapter = adapter
            }

        }
    }

    /**
     * Builds a fresh PageSection and child adapter on every bind from the adapter-wide related
     * list; the bound item is not used.
     */
    inner class RelatedViewHolder(val binding: ItemContentRelatedBinding): DataViewHolder(binding.root) {
        override fun bind(item: Content) {
            val section = PageSection(itemView.context.getString(R.string.content_label_related), "", related)
            val adapter = HomeAdapter.ChildAdapter(section)
            // When related is empty, the row still occupies its position; it is only hidden.
            binding.root.visibility = if (related.isEmpty()) View.GONE else View.VISIBLE
            binding.textviewTitle.text = section.header
            binding.textviewTitle.visibility = View.VISIBLE
            binding.buttonViewAll.visibility = View.GONE
            // Only content taps are forwarded; section and tag taps from the child adapter are
            // dropped.
            adapter.setOnClickListener(object: HomeAdapter.OnClickListener {
                override fun onClick(content: Content, progress: Progress?) {
                    if ( _onClickListener != null ) {
                        _onClickListener!!.onClick(content, progress)
                    }
                }
                override fun onClick(section: PageSection) { }
                override fun onClick(tag: String) { }
            })
            binding.recyclerviewData.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            binding.recyclerviewData.adapter = adapter
        }
    }

    /**
     * Reflects the adapter's _favorite flag, not any field of the item.
     */
    inner class ActionsViewHolder(val binding: ItemContentActionsBinding): DataViewHolder(binding.root) {
        override fun bind(item: Content) {
            if ( _favorite ) {
                binding.buttonFavorite.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_favorite_small,
                    0,
                    0,
                    0
                )
                binding.buttonFavorite.setText(R.string.content_action_removeFavorite)
            } else {
                binding.buttonFavorite.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_unfavorite_small,
                    0,
                    0,
                    0
                )
                binding.buttonFavorite.setText(R.string.content_action_addFavorite)
            }

            binding.buttonInfo.setOnClickListener {
                if ( _onClickListener != null ) {
                    _onClickListener!!.onInfo()
                }
            }
            // Reports the requested new state but does not flip _favorite; the host must call
            // setFavorite for the button to change.
            binding.buttonFavorite.setOnClickListener {
                if ( _onClickListener != null ) {
                    _onClickListener!!.onToggleFavorite(!_favorite)
                }
            }
        }
    }

    inner class ItemViewHolder(val binding: ItemContentItemBinding): DataViewHolder(binding.root) {
        override fun bind(item: Content) {
            // Progress, download status and playback state are read from the shared Application
            // managers at bind time. A row therefore only updates when it is rebound, for example
            // through notifyItemChanged(content).
            val progress = Application.shared.historyManager.getProgress(item)
            // The download status is looked up by the file URL of the item's first media.
            val status = Application.shared.downloadManager.getStatus(item.medias?.firstOrNull()?.src?.fileUrl ?: "")

            when (status) {
                DownloadManager.Status.UNAVAILABLE -> {
                    binding.buttonDownload.setImageResource(R.drawable.ic_download)
                    binding.buttonDownload.visibility = View.VISIBLE
                    binding.progressbar.visibility = View.GONE
                }
                DownloadManager.Status.DOWNLOADING -> {
                    // INVISIBLE rather than GONE keeps the button's layout space while the
                    // progress bar is shown.
                    binding.buttonDownload.visibility = View.INVISIBLE
                    binding.progressbar.visibility = View.VISIBLE
                }
                DownloadManager.Status.AVAILABLE -> {
                    binding.buttonDownload.setImageResource(R.drawable.ic_checkmark)
                    binding.buttonDownload.visibility = View.VISIBLE
                    binding.progressbar.visibility = View.GONE
                }
            }

            // A null or zero episode number gives a plain heading. Otherwise the %@ placeholder in
            // the episode format string is replaced by the number, for example 4, followed on a
            // second line by the sub-heading when it is non-empty.
            if ( (item.episode ?: 0) == 0 ) {
                binding.textviewTitle.text = item.heading
            } else {
                val subHeading = item.subHeading
                if (subHeading?.isEmpty() == false) {
                    binding.textviewTitle.text = "${
                        itemView.context.getString(R.string.content_format_episode).replace(
                            "%@",
                            "${item.episode}"
                        )
                    }\n${subHeading}"
                } else {
                    binding.textviewTitle.text = itemView.context.getString(R.string.content_format_episode).replace("%@", "${item.episode}")
                }
            }
            // The text is cleared when there is no progress, so a recycled row does not keep
            // another episode's resume time. Unfinished progress is shown through the resume
            // format, with the position formatted by hoursMinutesAndSeconds.
            if ( progress != null ) {
                if (progress.finished) {
                    binding.textviewProgress.text = itemView.context.getString(R.string.content_label_finished)
                } else {
                    binding.textviewProgress.text = itemView.context.getString(R.string.content_format_resume).replace("%@", String.hoursMinutesAndSeconds(progress.progress.toFloat()))
                }
            } else {
                binding.textviewProgress.text = ""
            }
            binding.buttonDownload.setOnClickListener {
                if ( _onClickListener != null ) {
                    _onClickListener!!.onToggleDownload(item)
                }
            }


            // The row matches the playing audio by id. Binding that row also records it as
            // selectedContent, which this adapter never clears.
            val audioContent = Application.shared.audioManager.currentContent
            if ( (audioContent != null) && (audioContent.id == item.id) ) {
                _selectedContent = item
                binding.root.setBackgroundResource(R.color.dark_background)
                if (Application.shared.audioManager.isPlaying) {
                    binding.buttonPlayPause.setImageResource(R.drawable.ic_pause)
                } else {
                    binding.buttonPlayPause.setImageResource(R.drawable.ic_play)
                }
            } else {
                binding.buttonPlayPause.setImageResource(R.drawable.ic_play)
                binding.root.setBackgroundResource(R.color.main_background)
            }
            // Tapping the row and tapping the play/pause button send the same toggle.
            binding.root.setOnClickListener {
                if ( _onClickListener != null ) {
                    _onClickListener!!.onTogglePlayPause(item)
                }
            }

            binding.buttonPlayPause.setOnClickListener {
                if ( _onClickListener != null ) {
                    _onClickListener!!.onTogglePlayPause(item)
                }
            }
        }
    }

    /**
     * Optional: every forwarding site checks it for null, so taps before setOnClickListener are
     * ignored.
     */
    private var _onClickListener: OnClickListener? = null
    /**
     * Season key whose episodes are shown; it starts at the first key and changes only through a
     * tag tap.
     */
    private var _key: String = episodes.keys.first()
    /**
     * Local copy of the favorite state, changed only through setFavorite.
     */
    private var _favorite: Boolean = favorite
    private var _selectedContent: Content? = null

    /**
     * The last bound row that matched the playing audio content, or null if no such row has been
     * bound yet.
     */
    val selectedContent: Content?
        get() = _selectedContent

    /**
     * Finds the content by id in the current key's episodes and refreshes its row at index plus
     * COUNT_HEADER, so index 0 is position 3. Content from another season is ignored.
     */
    fun notifyItemChanged(content: Content) {
        val index = episodes.data(_key).indexOfFirst { it.id == content.id }
        if ( index >= 0) {
            notifyItemChanged(index + COUNT_HEADER, content)
        }
    }

    fun setOnClickListener(listener: OnClickListener?) {
        _onClickListener = listener
    }

    /**
     * Rebinds position COUNT_FOOTER, which is 1, the actions row, only when the state actually
     * changes and content rows exist. The payload is not read because only the two-argument
     * onBindViewHolder is overridden, so the row gets a full bind.
     */
    fun setFavorite(favorite: Boolean) {
        if ( _favorite != favorite ) {
            _favorite = favorite
            if (content != null) {
                notifyItemChanged(COUNT_FOOTER, favorite)
            }
        }
    }

    /**
     * TYPE_ values are view types. COUNT_HEADER counts the three fixed rows before the episodes,
     * and COUNT_FOOTER counts the one related row after them.
     */
    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ACTIONS = 1
        const val TYPE_SEASONS = 2
        const val TYPE_ITEM = 3
        const val TYPE_RELATED = 4

        const val COUNT_HEADER = 3
        const val COUNT_FOOTER = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataViewHolder {
        // Any view type not matched here, including TYPE_ITEM, becomes an episode row.
        val holder = when (viewType) {
            TYPE_HEADER -> HeaderViewHolder(
                ItemContentHeaderBinding.inflate(
                    LayoutInflater.from(
                        parent.context
                    ), parent, false
                )
            )
            TYPE_ACTIONS -> ActionsViewHolder(
                ItemContentActionsBinding.inflate(
                    LayoutInflater.from(
                        parent.context
                    ), parent, false
                )
            )
            TYPE_SEASONS -> SeasonsViewHolder(
                ItemContentSeasonsBinding.inflate(
                    LayoutInflater.from(
                        parent.context
                    ), parent, false
                )
            )
            TYPE_RELATED -> RelatedViewHolder(
                ItemContentRelatedBinding.inflate(
                    LayoutInflater.from(
                        parent.context
                    ), parent, false
                )
            )
            else -> ItemViewHolder(
                ItemContentItemBinding.inflate(
                    LayoutInflater.from(
                        parent.context
                    ), parent, false
                )
            )
        }
        return holder
    }

    override fun onBindViewHolder(holder: DataViewHolder, position: Int) {
        // The first three rows are bound by position, matching the types getItemViewType gives
        // them.
        when (position) {
            0 -> {
                // With no content, only position 0 exists and its type is always TYPE_HEADER, so
                // the cast to HeaderViewHolder holds.
                if ( content != null ) {
                    holder.bind(content)
                } else {
                    (holder as HeaderViewHolder).bind()
                }
            }
            1 -> { content?.apply { holder.bind(this) } }
            2 -> { content?.apply { holder.bind(this) } }
            else -> {
                // The last row is recognised by holder type rather than position. Every other row
                // maps to episode index position minus 3, so position 5 is the third episode.
                if ( holder is RelatedViewHolder ) {
                    content?.apply { holder.bind(this) }
                } else {
                    holder.bind(episodes.data(_key)[position - COUNT_HEADER])
                }
            }
        }
    }

    // Header, actions and seasons rows come first, then the episodes, then the related row
    override fun getItemViewType(position: Int): Int {
        // The related row's position is computed from the current key's episode count, so 4
        // episodes put it at position 7.
        return when (position) {
            0 -> TYPE_HEADER
            1 -> TYPE_ACTIONS
            2 -> TYPE_SEASONS
            episodes.data(_key).size + COUNT_HEADER -> TYPE_RELATED
            else -> TYPE_ITEM
        }
    }

    /**
     * Without content, the list is just the header. Otherwise it is the 3 fixed rows, the episodes
     * and the related row, so 4 episodes give 8.
     */
    override fun getItemCount(): Int {
        return if ( content != null ) { episodes.data(_key).size + COUNT_HEADER + COUNT_FOOTER } else 1
    }

}
