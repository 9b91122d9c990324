/*
 * Builds a fixed six-row search start page in which odd rows hold a titled horizontal list and
 * even rows are spacers. Row 1 lists category titles, row 3 lists topic titles and row 5 lists the
 * recommendations passed in, and each of these rows gets a fresh nested adapter every time it is
 * bound. Taps in the nested lists go to this adapter's single listener, as a tag string for the
 * tag rows or as a Content for recommendations.
 */
package ee.qualeno.raadioteater.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ee.qualeno.raadioteater.R
import ee.qualeno.raadioteater.databinding.ItemSearchItemBinding
import ee.qualeno.raadioteater.databinding.ItemSearchSpaceBinding
import ee.qualeno.raadioteater.model.Content
import ee.qualeno.raadioteater.model.PageSection
import ee.qualeno.raadioteater.model.Progress

class SearchHomeAdapter(val recommendations: List<Content>?): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_ITEM = 0
        private const val TYPE_SPACE = 1

        /**
         * These row indexes are odd so that getItemViewType gives them TYPE_ITEM; an even value
         * here would reach the cast to ItemViewHolder with a SpaceViewHolder.
         */
        private const val POSITION_CATEGORIES = 1

        private const val POSITION_TOPICS = 3

        private const val POSITION_RECOMMENDATIONS = 5

        /**
         * Only the titles are shown and passed on, so a tap reports the title string and not the
         * number beside it.
         */
        val CATEGORIES = listOf(
                Category("Järjejutud", 4466),
                Category("Kuuldemängud", 4467),
                Category("Ööülikool", 4480),
                Category("Luuleruum", 4483)
        )

        val TOPICS = listOf(
                Category("Eesti klassika", 5005),
                Category("Maailma klassika", 5008),
                Category("Krimi", 5002),
                Category("Kaasaegne", 5014),
        )

    }

    private var _onClickListener: OnClickListener? = null

    fun setOnClickListener(listener: OnClickListener?) {
        _onClickListener = listener
    }

    /**
     * One overload receives a recommended Content, the other the title of a tapped category or
     * topic.
     */
    interface OnClickListener {
        fun onClick(item: Content)
        fun onClick(tag: String)
    }

    /**
     * With six rows this gives spacer, item, spacer, item, spacer, item for positions 0 to 5.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position % 2 == 1)
            TYPE_ITEM
        else
            TYPE_SPACE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_ITEM) {
            val binding = ItemSearchItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            ItemViewHolder(binding)
        }
        else {
            val binding = ItemSearchSpaceBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            SpaceViewHolder(binding)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val context = holder.itemView.context

        // Spacer positions 0, 2 and 4 match no branch and need no binding.
        when (position) {
            POSITION_CATEGORIES -> {
                val itemViewHolder = holder as ItemViewHolder
                val data = CATEGORIES.map { it.title }
                val adapter = TagsAdapter(data)
                // The tag's position is dropped, so only the title reaches the outer listener.
                adapter.setOnClickListener(object : TagsAdapter.OnClickListener {
                    override fun onClick(tag: String, position: Int) {
                        _onClickListener?.onClick(tag)
                    }
                })
                itemViewHolder.bind(context.getString(R.string.search_label_categories))
                itemViewHolder.binding.recyclerviewData.adapter = adapter
            }

            POSITION_TOPICS -> {
                val itemViewHolder = holder as ItemViewHolder
                val data = TOPICS.map { it.title }
                val adapter = TagsAdapter(data)
                adapter.setOnClickListener(object : TagsAdapter.OnClickListener {
                    override fun onClick(tag: String, position: Int) {
                        _onClickListener?.onClick(tag)
                    }
                })
                itemViewHolder.bind(context.getString(R.string.search_label_topics))
                itemViewHolder.binding.recyclerviewData.adapter = adapter
            }

            POSITION_RECOMMENDATIONS -> {
                val itemViewHolder = holder as ItemViewHolder
                // A null recommendation list becomes an empty one, so the row still shows its
                // title above an empty horizontal list.
                val section = PageSection(context.getString(R.string.search_label_recommendations), "", this.recommendations ?: emptyList(), true)
                val adapter = HomeAdapter.ChildAdapter(section)
                // Only item taps are forwarded, and the progress value is not passed on.
                adapter.setOnClickListener(object : HomeAdapter.OnClickListener {
                    override fun onClick(item: Content, progress: Progress?) {
                        _onClickListener?.onClick(item)
                    }
                    override fun onClick(section: PageSection) {}   // Unused
                    override fun onClick(tag: String) {}            // Unused
                })
                itemViewHolder.bind(context.getString(R.string.search_label_recommendations))
                itemViewHolder.binding.recyclerviewData.adapter = adapter
            }
        }
    }

    /**
     * Fixed at six to cover the three content positions and their spacers, so the number of
     * recommendations does not change the count.
     */
    override fun getItemCount() = 6

    class Category(val title: String, val id: Long)

    inner class ItemViewHolder(val binding: ItemSearchItemBinding): RecyclerView.ViewHolder(binding.root) {

        fun bind(title: String) {
            binding.textviewTitle.text = title
            // A new horizontal LinearLayoutManager is set on every bind, before onBindViewHolder
            // attaches the nested adapter.
            binding.recyclerviewData.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        }
    }

    inner class SpaceViewHolder(val binding: ItemSearchSpaceBinding): RecyclerView.ViewHolder(binding.root)
}
