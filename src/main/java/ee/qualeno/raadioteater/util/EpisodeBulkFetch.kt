/*
 * Resolves a list of root contents into playable episodes. Contents that already have media count
 * as their own single episode. Every other content is fetched asynchronously by its id as a
 * series, and the response is flattened through ContentPaginator using that content's group and
 * direction. perform counts the requests it enqueues and reports readiness once the last one
 * returns. cancel aborts the requests still pending. all then concatenates the results in the
 * original contents order.
 */
package ee.qualeno.raadioteater.util

import ee.qualeno.raadioteater.Application
import ee.qualeno.raadioteater.model.Content
import ee.qualeno.raadioteater.model.PageParentSet

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EpisodeBulkFetch(val contents: List<Content>) {

    /**
     * A null episodes means not resolved yet. A non-null call means a request is in flight.
     */
    data class Item(
        val content: Content,
        var episodes: List<Content>? = null,
        var call: Call<PageParentSet>? = null
    ) {
        init {
            if (content.hasMedia) {
                episodes = listOf(content)
            }
        }
    }

    /**
     * Keyed by content id, so a duplicated id keeps only the later Item.
     */
    private val data = mutableMapOf<Long, Item>()


    // Lifecycle
    init {
        for (content in contents) {
            data[content.id] = Item(content)
        }
    }


    // Public functions
    fun first(identifier: Long): Content? {
        // Returns null for an unknown id, an unresolved item or an empty episode list.
        return data[identifier]?.episodes?.firstOrNull()
    }

    fun perform(completionHandler: OnCompletionHandler) {
        var counter = 0
        for (entry in data) {
            // Items that are already resolved or already loading are skipped, so repeated perform
            // calls only request what is still missing.
            if (entry.value.episodes == null && entry.value.call == null) {
                val item = entry.value
                counter++
                item.call = Application.shared.networkManager.loadPageByParentIdentifier(item.content.id)
                item.call!!.enqueue(object : Callback<PageParentSet> {
                    override fun onResponse(call: Call<PageParentSet>, response: Response<PageParentSet>) {
                        val episodes = response.body()?.data?.items
                        if (episodes != null) {
                            for (episode in episodes) {
                                // Fetched episodes inherit the parent content's rootContent.
                                episode.rootContent = item.content.rootContent
                            }
                            item.episodes = ContentPaginator(Application.shared, episodes, item.content.group, item.content.isDescending).all
                        }
                        // When the body or its items are null, episodes stays null. The item then
                        // keeps isReady false and is retried by the next perform.
                        item.call = null
                        counter--
                        if (counter == 0) {
                            // The handler gets isReady, which can be false even after every
                            // request has answered.
                            completionHandler.onComplete(isReady)
                        }
                    }
                    override fun onFailure(call: Call<PageParentSet>, t: Throwable) {
                        // A call dropped by cancel no longer belongs to this perform
                        if (call.isCanceled) {
                            // Cancelled calls never decrement counter, so a cancelled perform does
                            // not report completion.
                            return
                        }
                        item.call = null
                        counter--
                        if (counter == 0) {
                            completionHandler.onComplete(isReady)
                        }
                    }
                })
            }
        }
        // When nothing needed fetching, the handler runs synchronously before perform returns.
        if (counter == 0) {
            completionHandler.onComplete(isReady)
        }
    }

    fun cancel() {
        for (entry in data) {
            entry.value.call?.cancel()
            // Clearing call lets a later perform request these items again.
            entry.value.call = null
        }
    }

    val isReady: Boolean
        get() {
            for (entry in data) {
                if (entry.value.episodes == null) {
                    return false
                }
            }
            return true
        }

    val all: List<Content>
        get() {
            val all = mutableListOf<Content>()
            for (content in contents) {
                // Unresolved items contribute nothing, so the result can be shorter than contents.
                all.addAll(data[content.id]?.episodes ?: emptyList())
            }
            return all
        }


    // Completion handler protocol
    interface OnCompletionHandler {
        fun onComplete(ready: Boolean)
    }
}
