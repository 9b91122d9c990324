/*
 * Drives a home screen made of rows, where each row is a page section holding its own nested
 * RecyclerView of content cards. The outer adapter binds a section header, an optional "view all"
 * button and a fresh ChildAdapter. The ChildAdapter picks one card layout per section (featured,
 * portrait, square or progress). Clicks travel upward from the tags list to the child adapter's
 * listener and then to the outer adapter's listener, which is read only when a click happens. The
 * outer adapter also saves each row's first visible child position when it is detached and scrolls
 * back to it on reattach. setLastWatched keeps a single progress section in the list.
 */
package ee.qualeno.raadioteater.adapter

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import ee.qualeno.raadioteater.Application
import ee.qualeno.raadioteater.R
import ee.qualeno.raadioteater.databinding.ItemHomeFeaturedBinding
import ee.qualeno.raadioteater.databinding.ItemHomePortraitBinding
import ee.qualeno.raadioteater.databinding.ItemHomeProgressBinding
import ee.qualeno.raadioteater.databinding.ItemHomeSectionBinding
import ee.qualeno.raadioteater.databinding.ItemHomeSquareBinding
import ee.qualeno.raadioteater.extension.hoursMinutesAndSeconds
import ee.qualeno.raadioteater.model.Content
import ee.qualeno.raadioteater.model.PageSection
import ee.qualeno.raadioteater.model.Progress

class HomeAdapter(var sections: List<PageSection>) : RecyclerView.Adapter<HomeAdapter.DataViewHolder>() {

    companion object {

        /**
         * Fixed tag labels shown in every featured card's horizontal tag list. A tap forwards the
         * chosen label through OnClickListener.onClick(tag).
         */
        val TAGS = listOf(
            "Järjejutud",
            "Kuuldemängud",
            "Ööülikool",
            "Luuleruum"
        )
    }

    /**
     * Maps an outer adapter position to the index of the first visible card in that row. It is
     * written in onViewDetachedFromWindow and read in onViewAttachedToWindow.
     */
    private val scrollPositions = mutableMapOf<Int, Int>()

    /**
     * Shared by both adapters. The outer adapter relays each of the child's three callbacks
     * unchanged.
     */
    interface OnClickListener {

        fun onClick(item: Content, progress: Progress?)

        fun onClick(section: PageSection)

        fun onClick(tag: String)
    }

    /**
     * Calls go through a safe call, so while this is null every click is silently dropped.
     */
    private var _onClickListener: OnClickListener? = null

    fun setOnClickListener(onClickListener: OnClickListener?) {
        _onClickListener = onClickListener
    }

    inner class DataViewHolder(val binding: ItemHomeSectionBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(section: PageSection) {
            // A header-less section with a single item is laid out vertically
            val vertical = (section.isWithoutHeader && section.data.count() == 1)
            // A new child adapter is built on every bind, so a recycled row never keeps the
            // previous section's cards or listener.
            val childAdapter = ChildAdapter(section)

            if (section.isWithoutHeader) {
                binding.textviewTitle.visibility = View.GONE
            } else {
                binding.textviewTitle.text = section.header
                binding.textviewTitle.visibility = View.VISIBLE
            }

            // "View all" is hidden for single-item header-less rows and for sections without a
            // URL. Its click reports the whole section.
            binding.buttonViewAll.visibility = if (vertical || section.isWithoutUrl) View.GONE else View.VISIBLE
            binding.buttonViewAll.setOnClickListener { _onClickListener?.onClick(section) }

            // The relay reads the outer _onClickListener when a click happens, not when the row is
            // bound. A listener set after binding therefore still receives child clicks.
            childAdapter.setOnClickListener(object : OnClickListener {

                override fun onClick(item: Content, progress: Progress?) {
                    _onClickListener?.onClick(item, progress)
                }

                override fun onClick(section: PageSection) {
                    _onClickListener?.onClick(section)
                }

                override fun onClick(tag: String) {
                    _onClickListener?.onClick(tag)
                }
            })

            // The layout manager is replaced on every bind because the orientation can differ
            // between the sections that reuse this holder.
            binding.recyclerviewData.layoutManager = LinearLayoutManager(itemView.context, if (vertical) LinearLayoutManager.VERTICAL else LinearLayoutManager.HORIZONTAL, false)
            binding.recyclerviewData.adapter = childAdapter
        }
    }

    /**
     * Adapter for one section's cards. getItemViewType ignores position, so every card in a
     * section uses the same layout.
     */
    class ChildAdapter(val section: PageSection) : RecyclerView.Adapter<ChildAdapter.DataViewHolder>() {

        companion object {
            const val TYPE_FEATURED = 0
            const val TYPE_PORTRAIT = 1
            const val TYPE_SQUARE = 2
            const val TYPE_PROGRESS = 3
        }

        private var _onClickListener: OnClickListener? = null

        fun setOnClickListener(onClickListener: OnClickListener?) {
            _onClickListener = onClickListener
        }

        abstract class DataViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            abstract fun bind(item: Content)
        }

        inner class FeaturedViewHolder(val binding: ItemHomeFeaturedBinding) : DataViewHolder(binding.root) {

            override fun bind(item: Content) {
                // The tags adapter is rebuilt per bind. Its position argument is dropped and only
                // the tag text is forwarded.
                val tagsAdapter = TagsAdapter(TAGS)

                tagsAdapter.setOnClickListener(object : TagsAdapter.OnClickListener {

                    override fun onClick(tag: String, position: Int) {
                        _onClickListener?.onClick(tag)
                    }
                })

                binding.recyclerviewTags.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
                binding.recyclerviewTags.adapter = tagsAdapter

                binding.textviewTitle.text = item.heading
                item.largeSquareImage?.let {
                    Picasso.get().load(it).into(binding.imageview)
                }
            }
        }

        inner class PortraitViewHolder(val binding: ItemHomePortraitBinding) : DataViewHolder(binding.root) {

            override fun bind(item: Content) {
                // When there is no image, the pending request is cancelled and the drawable
                // cleared. This stops a recycled view from showing the previous item's picture or
                // a late-arriving load.
                item.smallPortraitImage?.let {
                    Picasso.get().load(it).into(binding.imageview)
                } ?: run {
                    Picasso.get().cancelRequest(binding.imageview)
                    binding.imageview.setImageDrawable(null)
                }
            }
        }

        inner class SquareViewHolder(val binding: ItemHomeSquareBinding) : DataViewHolder(binding.root) {

            override fun bind(item: Content) {
                item.smallSquareImage?.let {
                    Picasso.get().load(it).into(binding.imageview)
                } ?: run {
                    Picasso.get().cancelRequest(binding.imageview)
                    binding.imageview.setImageDrawable(null)
                }

                binding.textviewName.text = item.heading
            }
        }

        inner class ProgressViewHolder(val binding: ItemHomeProgressBinding) : DataViewHolder(binding.root) {

            override fun bind(item: Content) {
                // Progress is read once here for the labels. The click handler reads it again, so
                // a click reports the value at click time.
                val progress = Application.shared.historyManager.getProgress(item)

                item.smallSquareImage?.let {
                    Picasso.get().load(it).into(binding.imageview)
                } ?: run {
                    Picasso.get().cancelRequest(binding.imageview)
                    binding.imageview.setImageDrawable(null)
                }

                // The play/pause button is display-only. Taps fall through to the whole-row click
                // listener set in onBindViewHolder.
                binding.buttonPlayPause.isClickable = false
                binding.buttonPlayPause.isEnabled = false

                // A null or zero episode is treated as standalone content: its own heading is
                // shown and the description is hidden. Otherwise the title prefers the root
                // content's heading.
                if ((item.episode ?: 0) == 0) {
                    binding.textviewTitle.text = item.heading
                    binding.textviewTitle.setTextColor(itemView.context.resources.getColor(R.color.main_text))
                    binding.textviewDescription.text = ""
                    binding.textviewDescription.visibility = View.GONE
                } else {
                    val episodeDescription = item.subHeading ?: ""

                    binding.textviewTitle.text = item.rootContent?.heading ?: item.heading
                    binding.textviewTitle.setTextColor(itemView.context.resources.getColor(R.color.main_alpha75_text))
                    // The literal "%@" placeholder is replaced, not a format specifier. For
                    // example, episode 3 with subHeading "Intro" gives the formatted episode text
                    // followed by ". Intro". An empty subHeading adds nothing.
                    binding.textviewDescription.text = itemView.context.getString(R.string.content_format_episode).replace("%@", (item.episode ?: 0).toString(), false) + if (episodeDescription.isEmpty()) "" else ". $episodeDescription"
                    binding.textviewDescription.visibility = View.VISIBLE
                    binding.textviewDescription.setTextColor(itemView.context.resources.getColor(R.color.main_text))
                }

                // No history leaves the label empty. Finished content shows the finished label.
                // Otherwise the resume text embeds the stored progress, converted to Float and
                // formatted as hours, minutes and seconds.
                if (progress != null) {
                    if (progress.finished) {
                        binding.textviewProgress.text = itemView.context.getString(R.string.content_label_finished)
                    } else {
                        binding.textviewProgress.text = itemView.context.getString(R.string.content_format_resume).replace("%@", String.hoursMinutesAndSeconds(progress.progress.toFloat()), false)
                    }
                } else {
                    binding.textviewProgress.text = ""
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataViewHolder {
            val holder = when (viewType) {
                TYPE_FEATURED -> {
                    val binding = ItemHomeFeaturedBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                    FeaturedViewHolder(binding)
                }
                TYPE_PORTRAIT -> {
                    val binding = ItemHomePortraitBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                    PortraitViewHolder(binding)
                }
                TYPE_SQUARE -> {
                    val binding = ItemHomeSquareBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                    SquareViewHolder(binding)
                }
                else -> {
                    val binding = ItemHomeProgressBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                    ProgressViewHolder(binding)
                }
            }

            return holder
        }

        override fun onBindViewHolder(holder: DataViewHolder, position: Int) {
            val item = section.data[position]

            // Portrait and square cards are set to the screen width divided by 2.75, so about 2.75
            // cards fit across. For example, 1080 px becomes 392 px. Featured and progress cards
            // keep their layout width.
            if (holder !is FeaturedViewHolder && holder !is ProgressViewHolder) {
                val width = (getScreenWidth(holder.itemView.context) / 2.75).toInt()

                holder.itemView.layoutParams.width = width
            }

            // The listener is reattached on every bind so it captures this position's item rather
            // than one from an earlier bind of a recycled holder.
            holder.itemView.setOnClickListener {
                if (holder is ProgressViewHolder) {
                    _onClickListener?.onClick(item, Application.shared.historyManager.getProgress(item))
                } else {
                    _onClickListener?.onClick(item, null)
                }
            }
            holder.bind(item)
        }

        /**
         * The order gives the precedence: header-less sections are always featured, even if
         * highTimeline is set. Next comes highTimeline, then the PROGRESS header, and everything
         * else is square.
         */
        override fun getItemViewType(position: Int): Int {
            if (section.isWithoutHeader) {
                return TYPE_FEATURED
            } else if (section.highTimeline) {
                return TYPE_PORTRAIT
            } else if (section.header == PageSection.PROGRESS) {
                return TYPE_PROGRESS
            } else {
                return TYPE_SQUARE
            }
        }

        override fun getItemCount(): Int = section.data.count()

        /**
         * Returns the default display's full width in pixels, not the width of the parent
         * RecyclerView.
         */
        private fun getScreenWidth(context: Context): Int {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)

            return displayMetrics.widthPixels
        }
    }

    /**
     * Syncs the progress section with content. It rebinds when nothing structural changes,
     * replaces the section when the first item differs, inserts one when missing, and removes it
     * when content is null.
     */
    fun setLastWatched(content: Content?) {
        val index = sections.indexOfFirst { it.header == PageSection.PROGRESS }

        // True when presence matches (both absent, or both present) and, if present, the section's
        // first item equals content. In that case only a rebind is needed to refresh the labels.
        if ((index != -1) == (content != null) && (index == -1 || sections[index].data.first() == content)) {
            notifyItemChanged(index, false)
        } else {
            // Edits happen on a copy, which is then assigned to the property, so the previous list
            // object is never mutated.
            val sections = sections.toMutableList()

            if (index != -1 && content != null) {
                sections.removeAt(index)
                // The section is rebuilt at the same index with only the new content. Only that
                // row is notified as changed.
                sections.add(index, PageSection(PageSection.PROGRESS, "", listOf(content)))
                this.sections = sections

                notifyItemChanged(index)
            } else if (content != null) {
                // Inserts directly after the first section, or at 0 when the list is empty. For
                // example, 5 sections gives 1 and 0 sections gives 0.
                val target = sections.count().coerceAtMost(1)

                sections.add(target, PageSection(PageSection.PROGRESS, "", listOf(content)))
                this.sections = sections

                notifyItemInserted(target)
            } else {
                // Reached only when content is null and the section exists, so index is a valid
                // position here.
                sections.removeAt(index)
                this.sections = sections

                notifyItemRemoved(index)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataViewHolder {
        val binding = ItemHomeSectionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return DataViewHolder(binding)
    }

    override fun onBindViewHolder(holder: DataViewHolder, position: Int) {
        val item = sections[position]
        holder.bind(item)
    }

    override fun onViewAttachedToWindow(holder: DataViewHolder) {
        super.onViewAttachedToWindow(holder)

        // Looks up the position saved at the last detach of whatever row occupied this adapter
        // position. With no entry, nothing scrolls.
        val scrollPosition = scrollPositions[holder.adapterPosition]
        scrollPosition?.let { holder.binding.recyclerviewData.scrollToPosition(it) }
    }

    override fun onViewDetachedFromWindow(holder: DataViewHolder) {
        super.onViewDetachedFromWindow(holder)

        val position = holder.adapterPosition
        val layoutManager = holder.binding.recyclerviewData.layoutManager as LinearLayoutManager
        // This stores the first visible card, not a pixel offset, so a partly scrolled card snaps
        // to its start when restored.
        val scrollPosition = layoutManager.findFirstVisibleItemPosition()

        scrollPositions[position] = scrollPosition
    }

    override fun getItemCount(): Int = sections.size
}
