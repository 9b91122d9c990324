/*
 * Keeps a saved, ordered list of audio items and hands their downloads to the platform download
 * service, writing both the item list and the in-progress queue to JSON files in app storage. The
 * constructor restores the queue first and then the items, keeping an item only if its finished
 * file exists or its download is still queued. It then starts a polling thread. `add` places the
 * item in the list, enqueues a request under a temporary file name, records the enqueue id and
 * wakes the thread. The thread checks statuses every second, renames each finished file to its
 * final name, drops the id and posts an update event from the main thread. The queue is shared
 * with that thread and guarded by its own monitor, while the item list is only touched by callers.
 */
package ee.qualeno.raadioteater.manager

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import ee.qualeno.raadioteater.extension.getSha1
import ee.qualeno.raadioteater.model.Content
import org.greenrobot.eventbus.EventBus
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader

class DownloadManager(val context: Context) {
    /**
     * Ordered url-to-content entries, saved to ITEMS. New entries go to the front unless they join
     * a group with the same root content id.
     */
    private val items: MutableList<Item> = mutableListOf()
    /**
     * Maps url to platform enqueue id for downloads not yet finished. The polling thread reads and
     * removes entries, so every access synchronizes on this map.
     */
    private val queue: MutableMap<String, Long> = mutableMapOf()
    private val manager: android.app.DownloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as android.app.DownloadManager
    private val uiHandler: Handler = Handler(context.mainLooper)
    private val thread = QueueThread()
    /**
     * Monitor the polling thread waits on while the queue is empty; add notifies it after
     * enqueuing.
     */
    private val lock = Object()

    enum class Status {
        UNAVAILABLE, DOWNLOADING, AVAILABLE
    }

    /**
     * Posted to the default EventBus whenever a url's status may have changed.
     */
    class UpdateEvent(val url: String)

    init {
        val itemsFile = File(context.filesDir, ITEMS)
        val queueFile = File(context.filesDir, QUEUE)
        /**
         * The queue is restored before the items because the filter below checks queue membership.
         */
        if (queueFile.exists()) {
            try {
                BufferedReader(FileReader(queueFile)).use { reader ->
                    val savedQueue: Map<String, Long>? = Gson().fromJson(reader, object : TypeToken<Map<String, Long>>() {}.type)
                    if (savedQueue != null) {
                        queue.putAll(savedQueue)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Unable to read queue", e)
            }
        }
        if (itemsFile.exists()) {
            try {
                var isRogue = false
                val savedItems: List<Item>? = BufferedReader(FileReader(itemsFile)).use { reader ->
                    Gson().fromJson(reader, object : TypeToken<List<Item>>() {}.type)
                }
                if (savedItems != null) {
                    for (item in savedItems) {
                        // An item with neither a final file nor a queued download is dropped. A
                        // single dropped item is enough to rewrite the items file without it.
                        if (getFile(item.key).exists() || queue.containsKey(item.key)) {
                            items.add(item)
                        } else {
                            isRogue = true
                            Log.e(TAG, "Found rogue item ${item.key}")
                        }
                    }
                }
                if (isRogue) {
                    syncItems()
                }
            } catch (e: Exception) {
                Log.e(TAG, "Unable to read queue", e)
            }
        }
        /**
         * Started only after the queue is restored, so the first pass already polls the restored
         * ids.
         */
        thread.start()
    }

    /**
     * The list is left alone if the url is already present, and a download starts only when the
     * status is UNAVAILABLE, so repeated calls never enqueue twice.
     */
    fun add(url: String, content: Content) {
        if (index(url) == null) {
            val size: Int = items.size
            var start = -1
            var end = -1
            // Finds the first run of adjacent items sharing the content's root id. For roots
            // [5,7,7,9] and content root 7, start=1 and end=2, and the loop breaks at index 3. A
            // null or zero root never starts a group.
            for (i in 0 until size) {
                val item = items[i]
                if (start == -1) {
                    if (item.value.rootContentId == content.rootContentId && (content.rootContentId ?: 0L) != 0L) {
                        start = i
                        end = start
                    }
                } else {
                    if (item.value.rootContentId == content.rootContentId) {
                        end = i
                    } else {
                        break
                    }
                }
            }
            if (start != -1) {
                // Insert next to the items of the same root content and keep that group ordered
                val group = items.subList(start, end + 1)
                group.add(Item(url, content))
                group.sortWith(
                    compareBy<Item> { it.value.season }
                        .thenBy { it.value.episode }
                        .thenBy { it.value.scheduleStart }
                )
            } else {
                items.add(0, Item(url, content))
            }
            syncItems()
        }
        if (getStatus(url) == Status.UNAVAILABLE) {
            val request: android.app.DownloadManager.Request = android.app.DownloadManager.Request(Uri.parse(url))
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_PODCASTS, "${url.getSha1()}${TMP_SUFFIX}")
                .setAllowedNetworkTypes(android.app.DownloadManager.Request.NETWORK_WIFI or android.app.DownloadManager.Request.NETWORK_MOBILE)
                .setMimeType("audio/mp4")

            val enqueueId = manager.enqueue(request)
            synchronized(queue) {
                queue[url] = enqueueId
                syncQueue()
            }
            // Wakes the thread only after the queue is non-empty, so its inQueue check succeeds.
            synchronized(lock) {
                lock.notify()
            }
            notifyUpdate(url)
        }
    }

    /**
     * A queued download is cancelled and its id dropped. Otherwise the finished file is deleted.
     * An event is posted only when one of these actually happened.
     */
    fun remove(url: String) {
        index(url)?.let {
            items.removeAt(it)
            syncItems()
        }
        synchronized(queue) {
            val enqueueId: Long? = queue[url]
            if (enqueueId != null) {
                manager.remove(enqueueId)
                queue.remove(url)
                syncQueue()
                notifyUpdate(url)
            } else {
                val file: File = getFile(url)
                if (file.exists()) {
                    file.delete()
                    notifyUpdate(url)
                }
            }
        }

    }

    fun clear() {
        // Iterates over a copy because remove deletes from items.
        items.toList().forEach {
            remove(it.key)
        }
    }

    fun getFile(url: String): File {
        return File(context.getExternalFilesDir(Environment.DIRECTORY_PODCASTS), url.getSha1())
    }

    /**
     * Queue membership is checked before the file, so an entry still in the queue reads as
     * DOWNLOADING.
     */
    fun getStatus(url: String): Status {
        synchronized(queue) {
            if (queue.containsKey(url)) {
                return Status.DOWNLOADING
            }
        }
        if (getFile(url).exists()) {
            return Status.AVAILABLE
        }
        return Status.UNAVAILABLE
    }

    /**
     * Returns only items whose final file exists, in list order, so queued downloads are excluded.
     */
    fun getAvailableItems(): MutableList<Content> {
        val availableItems = mutableListOf<Content>()
        items.forEach {
            if (getFile(it.key).exists()) {
                availableItems.add(it.value)
            }
        }
        return availableItems
    }

    private fun index(url: String): Int? {
        var position = 0
        items.forEach {
            if (it.key == url) {
                return position
            }
            position++
        }
        return null
    }

    private fun syncItems() {
        val file = File(context.filesDir, ITEMS)
        // An empty list deletes the file instead of writing an empty array. The constructor treats
        // a missing file as no items. Write errors are only logged.
        if (items.isEmpty()) {
            if (file.exists()) {
                file.delete()
            }
        } else {
            try {
                FileOutputStream(file, false).use { outputStream ->
                    outputStream.write(Gson().toJson(items).toByteArray())
                }
            } catch (e: Exception) {
                Log.e(TAG, "Unable to sync items", e)
            }
        }
    }

    private fun syncQueue() {
        // Callers already hold this monitor. Java monitors are reentrant, so taking it again does
        // not block.
        synchronized(queue) {
            val file = File(context.filesDir, QUEUE)
            if (queue.isEmpty()) {
                if (file.exists()) {
                    file.delete()
                }
            } else {
                try {
                    FileOutputStream(file, false).use { outputStream ->
                        outputStream.write(Gson().toJson(queue).toByteArray())
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Unable to sync queue", e)
                }
            }
        }
    }

    private fun notifyUpdate(url: String) {
        EventBus.getDefault().post(UpdateEvent(url))
    }

    private inner class QueueThread : Thread() {
        @Volatile
        private var running = true

        override fun run() {
            while(running) {
                while (inQueue) {
                    val query: android.app.DownloadManager.Query = android.app.DownloadManager.Query().setFilterByStatus(android.app.DownloadManager.STATUS_SUCCESSFUL or android.app.DownloadManager.STATUS_PAUSED or android.app.DownloadManager.STATUS_PENDING or android.app.DownloadManager.STATUS_RUNNING or android.app.DownloadManager.STATUS_FAILED)
                    synchronized(queue) {
                        // Takes a snapshot of the ids under the lock. Ids added later are picked
                        // up on the next pass.
                        query.setFilterById(*queue.values.toLongArray())
                    }
                    val cursor: Cursor? = manager.query(query)
                    if (cursor != null) {
                        if (cursor.count > 0) {
                            val idColumn: Int = cursor.getColumnIndex(android.app.DownloadManager.COLUMN_ID)
                            val statusColumn: Int = cursor.getColumnIndex(android.app.DownloadManager.COLUMN_STATUS)
                            cursor.moveToFirst()
                            do {
                                val id: Long = cursor.getLong(idColumn)
                                val status: Int = cursor.getInt(statusColumn)
                                // Maps the id back to its url. This is null if remove dropped the
                                // entry in the meantime.
                                val url = grabKey(id)
                                if (url != null) {
                                    // Only the successful and failed states end tracking. Paused,
                                    // pending and running entries stay queued and are polled
                                    // again. A failed entry leaves no file, so its status returns
                                    // to UNAVAILABLE and add can enqueue it again.
                                    if (status == android.app.DownloadManager.STATUS_SUCCESSFUL || status == android.app.DownloadManager.STATUS_FAILED) {
                                        if (status == android.app.DownloadManager.STATUS_SUCCESSFUL) {
                                            // Dropping the suffix makes the file visible to
                                            // getFile and getStatus.
                                            File(context.getExternalFilesDir(Environment.DIRECTORY_PODCASTS), url.getSha1() + TMP_SUFFIX)
                                                .renameTo(File(context.getExternalFilesDir(Environment.DIRECTORY_PODCASTS), url.getSha1()))
                                        }
                                        synchronized(queue) {
                                            queue.remove(url)
                                            syncQueue()
                                        }
                                        // Posted through the main-looper handler, so the event is
                                        // sent from the main thread.
                                        uiHandler.post {
                                            notifyUpdate(url)
                                        }
                                    }
                                } else {
                                    Log.d(TAG, "Not sending event for enqueueId $id as the URL is not present in the collection")
                                }
                            } while (cursor.moveToNext())
                        }
                        cursor.close()
                    }
                    try {
                        // One-second poll interval, repeated while the queue is non-empty.
                        sleep(1000) // Wait until the next download check time
                    } catch (e: InterruptedException) {
                        Log.e(TAG, "Interrupted", e)
                    }
                }
                try {
                    Log.d(TAG, "Going into wait state...")
                    synchronized(lock) {
                        // Checked under the lock, so a notify from add cannot come between the
                        // check and the wait.
                        if (!inQueue) {
                            lock.wait()
                        }
                    }
                    Log.d(TAG, "Exiting the wait state...")
                } catch (e: InterruptedException) {
                    Log.e(TAG, "Interrupted", e)
                }
            }
        }

        /**
         * Linear search over the queue that returns the first url whose id matches.
         */
        private fun grabKey(enqueueId: Long): String? {
            synchronized(queue) {
                queue.keys.forEach {
                    val id: Long? = queue[it]
                    if (id != null && id == enqueueId) {
                        return it
                    }

                }
            }
            return null
        }

        /**
         * Read under the queue monitor because add and remove change the map from other threads.
         */
        private val inQueue: Boolean
            get() = synchronized(queue) {
                !queue.isEmpty()
            }
    }

    /**
     * Gson reads and writes this class for the items file. The key holds the download url.
     */
    private data class Item(var key: String, var value: Content)
    companion object {
        private val TAG: String = DownloadManager::class.java.name
        private const val ITEMS = "download.items"
        private const val QUEUE = "download.queue"
        /**
         * Appended to the sha1 name while a download is in progress, and removed on success.
         */
        private const val TMP_SUFFIX = ".download"
    }
}
