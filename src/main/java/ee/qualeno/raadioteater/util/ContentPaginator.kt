/*
 * Splits a list of Content into labelled sections, recording section order in keys and section
 * contents in a map. The constructor does all the work, choosing one of three layouts. LIST puts
 * everything in a single unlabelled section sorted by episode. SEASONAL makes one section per
 * season, newest first. CHRONOLOGICAL makes one section per month of scheduleStart, newest first.
 * Within a section, descending only reverses the order, while all flattens the sections back out
 * in the opposite order.
 */
package ee.qualeno.raadioteater.util

import android.content.Context

import ee.qualeno.raadioteater.R
import ee.qualeno.raadioteater.extension.monthAndYear
import ee.qualeno.raadioteater.model.Content

class ContentPaginator(context: Context, val items: List<Content> = emptyList(), group: Group = Group.CHRONOLOGICAL, descending: Boolean = false) {

    enum class Group {
        LIST,
        SEASONAL,
        CHRONOLOGICAL
    }

    /**
     * Section labels in display order. Each label is also a key of data.
     */
    val keys: MutableList<String>
    private val data: MutableMap<String, List<Content>>

    init {
        keys = mutableListOf()
        data = mutableMapOf()
        run {
        // An empty items list also takes this branch, so even then there is one, empty, section.
        if (group == Group.LIST || items.isEmpty()) {
            keys.add(DEFAULT_KEY)
            // A null episode sorts as 0, so unnumbered items come first.
            data[DEFAULT_KEY] = items.sortedBy { it.episode ?: 0 }
            if (descending) {
                data[DEFAULT_KEY] = data[DEFAULT_KEY]!!.asReversed()
            }
            return@run
        }
        if (group == Group.SEASONAL) {
            val seasons = mutableListOf<Int>()
            for (content in items) {
                val season = content.season ?: 0
                // Contents with a null or 0 season are dropped here and appear in no SEASONAL
                // section.
                if (season != 0 && !seasons.contains(season)) {
                    seasons.add(season)
                }
            }
            if (seasons.size > 1) {
                seasons.sortByDescending { it }
            }
            for (season in seasons) {
                val episodes = mutableListOf<Content>()
                for (content in items) {
                    if (content.season == season) {
                        episodes.add(content)
                    }
                }
                if (episodes.size > 1) {
                    episodes.sortBy { it.episode ?: 0 }
                }
                // Fills the "%@" placeholder in the resource string with the season number, for
                // example 3 gives the season-3 label.
                val key = context.getString(R.string.content_format_season).replace("%@", season.toString())
                if (descending) {
                    episodes.reverse()
                }
                keys.add(key)
                data[key] = episodes
            }
            return@run
        }
        val months = mutableListOf<String>()
        for (content in items) {
            // A null scheduleStart is treated as 0 and grouped under that moment's month.
            val date = String.monthAndYear(content.scheduleStart ?: 0)
            if (!months.contains(date)) {
                months.add(date)
            }
        }
        // Newest month first: the "MM.yyyy" labels are compared by year, then month.
        months.sortByDescending { it.substringAfter('.') + it.substringBefore('.') }
        for (date in months) {
            val episodes = mutableListOf<Content>()
            for (content in items) {
                if (String.monthAndYear(content.scheduleStart ?: 0) == date) {
                    episodes.add(content)
                }
            }
            if (episodes.size > 1) {
                // Items sort by scheduleStart ascending, so within a month the earliest is first
                // unless descending reverses it.
                episodes.sortBy { it.scheduleStart ?: 0 }
            }
            if (descending) {
                episodes.reverse()
            }
            keys.add(date)
            data[date] = episodes
        }
    } }


    // Public functions
    fun data(key: String): List<Content> {
        // An unknown key yields an empty list rather than null.
        return data[key] ?: emptyList()
    }

    val all: ArrayList<Content>
        get() {
            val all = arrayListOf<Content>()
            // Walking keys backwards puts the oldest season or month first. Each section is then
            // re-sorted ascending by season, episode and scheduleStart, with nulls first,
            // regardless of descending.
            for (key in keys.asReversed()) {
                all.addAll(data(key).sortedWith(compareBy<Content> { it.season }.thenBy { it.episode }.thenBy { it.scheduleStart }))
            }
            return all
        }

    val isEmpty: Boolean
        get() {
            return data.isEmpty()
        }

    val isList: Boolean
        get() {
            // True in LIST mode and whenever items was empty, since only that branch stores the
            // default key.
            return data.containsKey(DEFAULT_KEY)
        }


    companion object {

        const val DEFAULT_KEY = ""

    }
}
