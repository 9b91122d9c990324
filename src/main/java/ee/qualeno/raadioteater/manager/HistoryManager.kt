/*
 * Keeps the user's playback history in memory: per-content progress, the last watched item, a
 * resumption playlist and a queue of pending progress changes. Each of the four is mirrored to its
 * own JSON file in the app's files directory. The constructor loads whichever files exist and then
 * subscribes to the event bus. update() is the main entry point: it edits the progress map, may
 * replace the playlist and appends a change, persists everything, then pushes the queue to the
 * server one change at a time, retrying after 30 seconds on failure. Server progress and finished
 * lists are merged in only where local state has gaps or unfinished entries.
 */
package ee.qualeno.raadioteater.manager

import android.content.Context
import android.os.Handler
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import ee.qualeno.raadioteater.Application
import ee.qualeno.raadioteater.model.Content
import ee.qualeno.raadioteater.model.Progress
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HistoryManager(val context: Context) {
    companion object {
        private val TAG = HistoryManager::class.java.name
        private const val LAST_WATCHED_FILE = "history.last"
        private const val RESUMPTION_PLAYLIST_FILE = "history.playlist"
        private const val RESUMPTION_PLAYLIST_LIMIT = 50
        private const val STATE_FILE = "history.state"
        private const val CHANGES_FILE = "history.changes"
    }

    private var _lastWatched: Content? = null
    var lastWatched: Content?
        get() {
            return _lastWatched
        }
        /**
         * The file write and the LastWatchedDidChangeEvent happen only when the new value is not
         * equal to the current one, so assigning the same content again does nothing.
         */
        private set(value) {
            if (this._lastWatched != value) {
                this._lastWatched = value
                syncLastWatched()

                EventBus.getDefault().post(LastWatchedDidChangeEvent())
            }
        }

    private var _resumptionPlaylist: MutableList<Content> = mutableListOf()
    /**
     * Returns the backing list itself as a read-only view, so a later clear and addAll in update
     * is visible to anyone holding the list.
     */
    val resumptionPlaylist: List<Content>
        get() {
            return _resumptionPlaylist
        }

    /**
     * Keyed by content id; update removes an entry when it is given null progress.
     */
    private var state: MutableMap<Long, Progress> = mutableMapOf()

    /**
     * Used only to delay retries. The retry is then posted to uiHandler, so it runs on the main
     * looper rather than on this executor's thread.
     */
    private val executorService : ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    /**
     * FIFO queue of changes waiting to be sent; while call is non-null, its first element is the
     * one in flight.
     */
    private var changes: MutableList<Change> = mutableListOf()
    /**
     * Non-null while a request is outstanding, which keeps syncRequest from starting a second
     * send.
     */
    private var call: Call<Any>? = null
    private val uiHandler: Handler = Handler(context.mainLooper)

    class LastWatchedDidChangeEvent

    class ProgressDidChangeEvent(val content: Content?)

    /**
     * Each file is read independently, and a read failure only logs and leaves that field at its
     * empty default. Assigning _lastWatched directly skips the setter, so loading neither rewrites
     * the file nor posts an event.
     */
    init {
        val lastWatched = File(context.filesDir, LAST_WATCHED_FILE)
        val resumptionPlaylist = File(context.filesDir, RESUMPTION_PLAYLIST_FILE)
        val state = File(context.filesDir, STATE_FILE)
        val changes = File(context.filesDir, CHANGES_FILE)

        if (lastWatched.exists()) {
            try {
                BufferedReader(FileReader(lastWatched)).use { bufferedReader ->
                    this._lastWatched = Gson().fromJson(bufferedReader, Content::class.java)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Unable to read last watched", e)
            }
        }

        if (resumptionPlaylist.exists()) {
            try {
                val localResumptionPlaylist = BufferedReader(FileReader(resumptionPlaylist)).use { bufferedReader ->
                    Gson().fromJson<List<Content>>(bufferedReader, object : TypeToken<List<Content>>() {}.type)
                }
                // Gson yields null for an empty file, which would otherwise replace the list with
                // nothing.
                if (localResumptionPlaylist != null) {
                    this._resumptionPlaylist.clear()
                    this._resumptionPlaylist.addAll(localResumptionPlaylist)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Unable to read resumption playlist", e)
            }
        }

        if (state.exists()) {
            try {
                val localState = BufferedReader(FileReader(state)).use { bufferedReader ->
                    Gson().fromJson<Map<Long, Progress>>(bufferedReader, object : TypeToken<Map<Long, Progress>>() {}.type)
                }
                if (localState != null) {
                    this.state.putAll(localState)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Unable to read state", e)
            }
        }

        if (changes.exists()) {
            try {
                val localChanges = BufferedReader(FileReader(changes)).use { bufferedReader ->
                    Gson().fromJson<List<Change>>(bufferedReader, object : TypeToken<List<Change>>() {}.type)
                }
                if (localChanges != null) {
                    this.changes.addAll(localChanges)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Unable to read changes", e)
            }
        }

        /**
         * Registered last so that event handlers only ever see the already loaded state.
         */
        EventBus.getDefault().register(this)
    }

    fun getProgress(content: Content): Progress? {
        return state[content.id]
    }

    fun update(content: Content, progress: Progress?, playlist: List<Content> = mutableListOf()) {
        // Id sent to the server: rootContentId when it is non-null and non-zero, otherwise
        // content.id. For example, root 0 on content 42 gives 42, and root 7 on content 42 gives
        // 7.
        val id: Long = if (content.rootContentId.takeUnless { it == 0L } != null) content.rootContentId!! else content.id

        if (progress != null) {
            // Ids are collected first and removed afterwards, because removing from the map while
            // iterating over it would throw ConcurrentModificationException.
            val otherContentIds = mutableListOf<Long>()
            for ((contentId, otherProgress) in state) {
                // For content with a root, any other unfinished entry sharing the progress's root
                // is dropped, leaving one unfinished item per root. For example, with unfinished
                // 10 and 11 under root 7, updating 12 under root 7 removes both.
                if (otherProgress.rootContentId == progress.rootContentId && !otherProgress.finished && contentId != content.id && content.rootContentId.takeUnless { it == 0L } != null) {
                    otherContentIds.add(contentId)
                }
            }
            for (otherContentId in otherContentIds) {
                state.remove(otherContentId)
            }
            state[content.id] = progress
        } else {
            state.remove(content.id)
        }

        // At most 50 items are kept. An empty playlist, which is the default argument, leaves the
        // stored playlist untouched.
        val localResumptionPlaylist = playlist.take(RESUMPTION_PLAYLIST_LIMIT)
        if (localResumptionPlaylist.isNotEmpty()) {
            this._resumptionPlaylist.clear()
            this._resumptionPlaylist.addAll(localResumptionPlaylist)
            syncResumptionPlaylist()
        }

        // A null progress is queued as a deletion, and isDeleted looks for exactly these entries.
        changes.add(Change(id, progress))

        // State and the queue are written before the request starts, so a queued change survives
        // if the process dies mid-send.
        syncState()
        syncChanges()
        syncRequest()

        val lastWatched = this.lastWatched
        // Content becomes the last watched item only when it gets progress and is not already the
        // last watched. Clearing the progress of the current last watched item takes its
        // replacement from popLastWatched.
        if ((lastWatched == null || lastWatched.id != content.id) && progress != null) {
            this.lastWatched = content
        } else if ((lastWatched != null && lastWatched.id == content.id) && progress == null) {
            this.lastWatched = Application.shared.userManager.popLastWatched(content)
        }

        // Carries the updated content; the server-merge handlers below post with null instead.
        EventBus.getDefault().post(ProgressDidChangeEvent(content = content))
    }

    /**
     * Runs on every DidBecomeActiveEvent and only calls loadFinished; it changes no local state
     * itself.
     */
    @Subscribe
    fun onApplicationDidBecomeActive(event: Application.DidBecomeActiveEvent) {
        Application.shared.userManager.loadFinished()
    }

    @Subscribe
    fun onFinishedDidChange(event: UserManager.FinishedDidChangeEvent) {
        // Server data is ignored while signed out, leaving local state as it is.
        if (!Application.shared.userManager.isAuthenticated) {
            return
        }

        var didChange = false
        val finished = Application.shared.userManager.getFinished()
        if (finished != null) {
            for (progress in finished) {
                val localProgress = state[progress.contentId]
                // A server finished entry overwrites a missing or unfinished local entry, but
                // never one that is already finished.
                if (localProgress == null || !localProgress.finished) {
                    state[progress.contentId] = progress
                    didChange = true
                }
            }
        }

        // The file is written and the event posted at most once per batch, not once per entry.
        if (didChange) {
            syncState()
            EventBus.getDefault().post(ProgressDidChangeEvent(content = null))
        }
    }

    @Subscribe
    fun onProgressDidChange(event: UserManager.ProgressDidChangeEvent) {
        if (!Application.shared.userManager.isAuthenticated) {
            return
        }

        var didChange = false
        val progress = Application.shared.userManager.getProgress()
        if (progress != null) {
            for (localProgress in progress) {
                // Server progress only fills gaps. Local entries are never overwritten, and a root
                // (or content without one) with a pending deletion in the queue is not brought back.
                if (state[localProgress.contentId] == null && !isDeleted(localProgress.rootContentId.takeUnless { it == 0L } ?: localProgress.contentId)) {
                    state[localProgress.contentId] = localProgress
                    didChange = true
                }
            }
        }

        if (didChange) {
            syncState()
            EventBus.getDefault().post(ProgressDidChangeEvent(content = null))
        }
    }

    /**
     * Linear scan of the queue. It returns true if any queued change for this id is a deletion,
     * whatever comes after it in the queue.
     */
    private fun isDeleted(id: Long): Boolean {
        changes.forEach {
            if (it.id == id && it.progress == null) {
                return true
            }
        }
        return false
    }

    private fun resetRequest() {
        // Retry sending the pending changes
        syncRequest()
    }

    private fun syncRequest() {
        // Only the head of the queue is sent, and only when nothing is outstanding, so changes
        // reach the server one at a time in the order they were made.
        if (call == null && changes.isNotEmpty()) {
            val session = Application.shared.userManager.session
            val change = changes.first()
            if (session != null) {
                call = Application.shared.networkManager.sendProgress(session, change.progress, change.id)
                call!!.enqueue(object : Callback<Any> {
                    override fun onResponse(call: Call<Any>, response: Response<Any>) {
                        this@HistoryManager.call = null
                        // Both 200 and 422 count as handled and drop the head. Any other status is
                        // routed through onFailure and retried.
                        if (response.code() == 200 || response.code() == 422) {
                            // The queue may have been emptied while the request was in flight,
                            // since the no-session branch clears it.
                            if (changes.isNotEmpty()) {
                                changes.removeAt(0)
                            }
                            syncChanges()
                            syncRequest()
                        } else {
                            onFailure(call, IOException("Status code is not 200 or 422"))
                        }
                    }

                    override fun onFailure(call: Call<Any>, t: Throwable) {
                        // Cleared before scheduling, so that the delayed resetRequest is not
                        // blocked by the call guard.
                        this@HistoryManager.call = null
                        executorService.schedule({
                            uiHandler.post(Runnable {
                                resetRequest()
                            })
                        }, 30000L, TimeUnit.MILLISECONDS)
                    }
                })
            } else {
                // Without a session, all pending changes are discarded and the changes file
                // deleted rather than kept for later.
                changes.clear()
                syncChanges()
            }
        }
    }

    /**
     * Each sync method writes the whole value. On null or empty it deletes the file instead, so
     * the next start falls back to the default.
     */
    private fun syncLastWatched() {
        val lastWatched = File(context.filesDir, LAST_WATCHED_FILE)
        if (_lastWatched == null) {
            if (lastWatched.exists()) {
                lastWatched.delete()
            }
        } else {
            try {
                val json = Gson().toJson(_lastWatched)
                // Opening FileOutputStream truncates the existing file, so the old JSON is fully
                // replaced.
                FileOutputStream(lastWatched).use { fileOutputStream ->
                    fileOutputStream.write(json.toByteArray())
                }
            } catch (e: Exception) {
                Log.e(TAG, "Unable to synchronize last watched", e)
            }
        }
    }

    private fun syncResumptionPlaylist() {
        val resumptionPlaylist = File(context.filesDir, RESUMPTION_PLAYLIST_FILE)

        // This can only be empty if it was loaded empty, because update never stores an empty
        // playlist.
        if (this._resumptionPlaylist.isEmpty()) {
            if (resumptionPlaylist.exists()) {
                resumptionPlaylist.delete()
            }
        } else {
            try {
                val json = Gson().toJson(this._resumptionPlaylist)
                FileOutputStream(resumptionPlaylist).use { fileOutputStream ->
                    fileOutputStream.write(json.toByteArray())
                }
            } catch (e: Exception) {
                Log.e(TAG, "Unable to synchronize resumption playlist", e)
            }
        }
    }

    private fun syncChanges() {
        val changes = File(context.filesDir, CHANGES_FILE)

        // Emptied as the server confirms each change, so the file disappears once the queue has
        // been fully sent.
        if (this.changes.isEmpty()) {
            if (changes.exists()) {
                changes.delete()
            }
        } else {
            try {
                val json = Gson().toJson(this.changes)
                FileOutputStream(changes).use { fileOutputStream ->
                    fileOutputStream.write(json.toByteArray())
                }
            } catch (e: Exception) {
                Log.e(TAG, "Unable to synchronize changes", e)
            }
        }
    }

    private fun syncState() {
        val state = File(context.filesDir, STATE_FILE)

        // The state becomes empty when the last entry is removed through update with null
        // progress.
        if (this.state.isEmpty()) {
            if (state.exists()) {
                state.delete()
            }
        } else {
            try {
                val json = Gson().toJson(this.state)
                FileOutputStream(state).use { fileOutputStream ->
                    fileOutputStream.write(json.toByteArray())
                }
            } catch (e: Exception) {
                Log.e(TAG, "Unable to synchronize state", e)
            }
        }
    }

    /**
     * id is the root or content id chosen in update, and a null progress marks a deletion.
     */
    private data class Change (val id: Long, val progress: Progress?)
}
