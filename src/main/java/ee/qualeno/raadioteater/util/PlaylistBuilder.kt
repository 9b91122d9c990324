package ee.qualeno.raadioteater.util

import ee.qualeno.raadioteater.model.Content

class PlaylistBuilder(val content: Content) {
    private var _episodes : ContentPaginator? = null
    private var _related : List<Content>? = null

    fun episodes(episodes: ContentPaginator) : PlaylistBuilder {
        _episodes = episodes
        return this
    }

    fun related(related: List<Content>?) : PlaylistBuilder {
        _related = related
        return this
    }

    /**
     * Falls back to content when last is false, no paginator is set, or its list is empty.
     */
    fun episode(last: Boolean) : Content {
        return if (last && _episodes != null) {
            _episodes!!.all.lastOrNull() ?: content
        } else content
    }

    fun build(): ArrayList<Content> {
        val all = ArrayList<Content>()

        val current = content

        // add paginator contents, or the content itself if there are none
        all.addAll(_episodes?.all?.takeIf { it.isNotEmpty() } ?: listOf(current))

        // find current (aka "content") among related contents
        // add previous related content before and next related content after the list if found
        var index = -1
        var previousRelated : Content? = null
        var nextRelated : Content? = null

        _related?.run {
            val iterator = iterator()
            var i = 0

            while (iterator.hasNext()) {
                val r = iterator.next()
                // A related item also counts as current when it is the root of current.
                if (r.id == current.id || r.id == current.rootContentId) {
                    index = i
                    break
                }

                i++
            }

            // Example: related [A, B, C] with B matching gives [A, episodes…, C]; a match at
            // either end yields one neighbour.
            if (index != -1) {
                previousRelated = if (index > 0) this[index - 1] else null
                nextRelated = if (index + 1 < this.size) this[index + 1] else null
            }
        }

        previousRelated?.run {
            all.add(0, previousRelated!!)
        }

        nextRelated?.run {
            all.add(nextRelated!!)
        }

        // no neighbour found among related contents: add the first related content, unless it is
        // current itself
        if (previousRelated == null && nextRelated == null) {
            _related?.run {
                if (_related!!.firstOrNull() != null && _related!!.first().id != current.id) all.add(_related!!.first())
            }
        }

        return all
    }
}
