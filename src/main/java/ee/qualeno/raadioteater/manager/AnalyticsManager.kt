/*
 * Reports playback to Gemius and keeps a local queue of per-content listening totals, which is
 * saved to a file and uploaded through the network manager. The constructor restores the saved
 * queue, configures the Gemius tracker and stream player, and schedules periodic uploads. Program
 * metadata goes to the player through send(content, ...), playback events through send(event, ...)
 * and page views through send(category). sendCount and sendTime merge totals into the queue's last
 * item, and sendTime also persists the queue and posts SendSyncEvent. onSubmit removes only what
 * the server has acknowledged.
 */
package ee.qualeno.raadioteater.manager

import android.content.Context
import android.os.Handler
import android.util.Log

import com.gemius.sdk.Config
import com.gemius.sdk.audience.AudienceConfig
import com.gemius.sdk.audience.AudienceEvent
import com.gemius.sdk.audience.BaseEvent
import com.gemius.sdk.stream.EventProgramData
import com.gemius.sdk.stream.Player
import com.gemius.sdk.stream.ProgramData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import ee.qualeno.raadioteater.Application
import ee.qualeno.raadioteater.model.AnalyticsItem
import ee.qualeno.raadioteater.model.Content

import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AnalyticsManager (val context : Context) {

    companion object {
        private val TAG = AnalyticsManager::class.java.name

        private const val CHANNEL = "Raadioteater"
        /**
         * File name under the app's files directory that holds the JSON-serialized queue between
         * launches.
         */
        private const val QUEUE = "analytics.queue"

        private const val GEMIUS_PAGE_ID = "YOUR_GEMIUS_PAGE_ID"
        private const val GEMIUS_PAGE_HITCOLLECTOR_HOST = "https://ee.hit.gemius.pl"
        private const val GEMIUS_STREAM_ID = "YOUR_GEMIUS_STREAM_ID"
        private const val GEMIUS_STREAM_HITCOLLECTOR_HOST = "https://gaee.hit.gemius.pl"
        private const val GEMIUS_PLAYER_ID = "raadioteater"
    }

    /**
     * Posted on the default EventBus by sendTime when a new queue item is added or the queue is
     * written to disk.
     */
    class SendSyncEvent ()

    enum class Event {
        BUFFER,
        PLAY,
        PAUSE,
        SEEK,
        COMPLETE,
        CLOSE
    }

    //region Private properties

    private var mark : Long = 0
    private val executorService = Executors.newSingleThreadScheduledExecutor()
    private val submitFuture : ScheduledFuture<*>
    private val uiHandler = Handler(context.mainLooper)
    /**
     * Upload in flight; while it is non-null, onSubmit starts no other upload until a callback
     * clears it.
     */
    private var call : Call<Any>? = null
    private val player : Player
    /**
     * Pending items in order of arrival; only the last item is ever merged into, so alternating
     * content ids produce separate entries.
     */
    private val queue : MutableList<AnalyticsItem> = mutableListOf()

    //endregion

    init {
        run {
            // Retrieve queue
            val file = File(context.filesDir, QUEUE)
            // A missing file leaves the queue empty; a read or parse error is logged and the queue
            // stays empty.
            if (file.exists()) try {
                BufferedReader(FileReader(file)).use { reader ->
                    val tempQueue: List<AnalyticsItem>? = Gson().fromJson(reader, object : TypeToken<List<AnalyticsItem>>(){}.type)
                    if (tempQueue != null) {
                        this.queue.addAll(tempQueue)
                    }
                }
            } catch (ex: Exception) {
                Log.e(TAG, "Unable to read queue", ex)
            }
        }

        // Get application version
        val packageInfo = try { context.packageManager.getPackageInfo(context.packageName, 0) } catch (ex : Exception) { ex.printStackTrace(); null }
        val version = packageInfo?.versionName

        // Set GemiusTracker configuration
        if (!Application.shared.preferences.privacyDialogCompleted) {
            // Tracking stays off until the privacy dialog is completed; setTrackingEnabled can
            // switch it later.
            Config.setUserTrackingEnabled(false)
        }
        // Without a version name, the app version becomes the current date as yyyy.MM.dd followed
        // by .r1.
        Config.setAppInfo(CHANNEL, version ?: SimpleDateFormat("yyyy.MM.dd", Locale.US).format(Date()) + ".r1")

        // Set AudienceConfig
        AudienceConfig.getSingleton().setHitCollectorHost(GEMIUS_PAGE_HITCOLLECTOR_HOST)
        AudienceConfig.getSingleton().setScriptIdentifier(GEMIUS_PAGE_ID)

        // Create audio player
        player = Player(GEMIUS_PLAYER_ID, GEMIUS_STREAM_HITCOLLECTOR_HOST, GEMIUS_STREAM_ID, null)
        player.setContext(context)

        // Start update
        submitFuture = executorService.scheduleWithFixedDelay({
            // The first run is 5 seconds after construction, then each run is 5 minutes after the
            // previous one ends; the work is posted to the main looper, so onSubmit runs there
            // rather than on the executor thread.
            uiHandler.post { onSubmit() }
        }, 5000, 300000, TimeUnit.MILLISECONDS)
    }

    fun setTrackingEnabled(enabled : Boolean) {
        Config.setUserTrackingEnabled(enabled)
    }

    fun send(content : Content, loggedIn : Boolean, duration : Long) {
        // Get various attributes
        var name = content.heading
        val category : MutableList<String?> = mutableListOf()

        var series = ""

        if (content.rootContent != null) {
            series = content.rootContent!!.heading
            val seriesType = content.rootContent!!.seriesType
            val scheduleStart = content.scheduleStart

            // Series types 1 and 3 with a start time get that time appended; scheduleStart is
            // multiplied by 1000, so it is in seconds. Otherwise season 2, episode 5 appends " H2
            // O5", and if either value is missing or zero nothing is appended.
            if ((seriesType == 1 || seriesType == 3) && (scheduleStart ?: 0) > 0) {
                name += ' ' + SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.US).format(Date((scheduleStart ?: 0) * 1000))
            } else if ((content.season ?: 0) > 0 && (content.episode ?: 0) > 0) {
                name += " H" + (content.season ?: 0) + " O" + (content.episode ?: 0)
            }
        }

        // A category with a non-empty url is used as is; otherwise its name is slugged, so "Õhtu &
        // Öö" goes to "ohtu & oo", then "ohtu---oo", then "ohtu-oo".
        content.category?.forEach {
            if (it.url != "") {
                category += it.url
            } else {
                val item = it.name.lowercase(Locale.ROOT)
                    .replace("õ", "o")
                    .replace("ä", "a")
                    .replace("ö", "o")
                    .replace("ü", "u")
                    .replace("[^_a-z0-9]".toRegex(), "-")
                    .replace("-+".toRegex(), "-")

                category += item
            }
        }

        // Send data
        send(name, content.vodSiteContent ?: "video", category.joinToString(","), series, loggedIn, duration, content.id)
    }

    private fun send(name : String, type : String, category : String, series : String?, loggedIn : Boolean, duration : Long, contentId : Long) {
        val data = ProgramData()
        data.name = name
        // Milliseconds become whole seconds by truncation: 90500 becomes 90.
        data.duration = (duration / 1000).toInt()
        // Only the exact string audio maps to AUDIO; any other type, including the video default,
        // is VIDEO.
        data.programType = if (type == "audio") { ProgramData.ProgramType.AUDIO } else { ProgramData.ProgramType.VIDEO }
        data.addCustomParameter("loggedIn", if (loggedIn) "1" else "0")
        data.addCustomParameter("category", category)
        if (series != null) { data.series = series }

        // Send data
        player.newProgram(contentId.toString(), data)
    }

    /**
     * Maps the app's event to the Gemius type and reports it against the program id registered by
     * newProgram; offset is converted from milliseconds to whole seconds.
     */
    fun send(event : Event, offset : Long, contentId: Long) {
        // Get event type
        val type = when(event) {
            Event.PLAY -> Player.EventType.PLAY
            Event.PAUSE -> Player.EventType.PAUSE
            Event.SEEK -> Player.EventType.SEEK
            Event.CLOSE -> Player.EventType.CLOSE
            Event.COMPLETE -> Player.EventType.COMPLETE
            Event.BUFFER -> Player.EventType.BUFFER
        }

        // Send data
        player.programEvent(contentId.toString(), (offset / 1000).toInt(), type, EventProgramData())
    }

    /**
     * Sends a full page view to Gemius audience, with the category as an extra parameter.
     */
    fun send(category: String) {
        val event = AudienceEvent(context)
        event.eventType = BaseEvent.EventType.FULL_PAGEVIEW
        event.addExtraParameter("category", category)
        event.sendEvent()
    }

    /**
     * Adds play counts to the last queue item when content id, auth and offline all match, and
     * otherwise appends a new item with zero seconds; it neither persists the queue nor posts
     * SendSyncEvent.
     */
    fun sendCount(count : Long, auth : Boolean, offline : Boolean, contentId : Long) {
        // Check queue contents
        if (queue.size > 0 && queue[queue.size - 1].contentId == contentId && queue[queue.size - 1].auth == auth && queue[queue.size - 1].offline == offline) {
            // Increment total for last item
            queue[queue.size - 1].playCount += count
        } else {
            // Add new item to queue
            queue.add(AnalyticsItem(contentId, 0, count, auth, offline))
        }
    }

    /**
     * Merges like sendCount, but for time. mark accumulates time across calls, and once it reaches
     * 10 the queue is written to disk and mark restarts at 0; calls of 4, 4 and 3 trigger a write
     * on the third.
     */
    fun sendTime(time : Long, auth : Boolean, offline : Boolean, contentId : Long) {
        // Check queue contents
        var sync = false
        if (queue.size > 0 && queue[queue.size - 1].contentId == contentId && queue[queue.size - 1].auth == auth && queue[queue.size - 1].offline == offline) {
            // Increment total for last item
            queue[queue.size - 1].seconds += time
        } else {
            // Add new item to queue
            queue.add(AnalyticsItem(contentId, time, 0, auth, offline))

            // Sync UI
            sync = true
        }

        // Determine whether queue synchronization is required
        mark += time
        if (mark >= 10) {
            mark = 0
            syncQueue()
            sync = true
        }

        if (sync) {
            // Send synchronization event
            EventBus.getDefault().post(SendSyncEvent())
        }
    }

    //region Private functionality

    private fun onSubmit() {
        // Nothing is sent while an upload is pending or the queue is empty.
        if (call == null && queue.size > 0) {
            // Reset indicators
            val count = queue.size
            // These are the last item's totals at submission time; that item can keep growing
            // while the request is in flight.
            val timeCommitted = queue[count-1].seconds
            val countCommitted = queue[count-1].playCount

            // Submit queue
            Log.d(TAG, "Submitting data for " + count + " items")

            call = Application.shared.networkManager.sendAnalytics(queue)
            call!!.enqueue(object : Callback<Any> {
                // A success or a 422 response both count as committed; any other response leaves
                // the queue unchanged.
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    // Check whether request was completed successfully
                    if (response.isSuccessful || response.code() == 422) {
                        // Calculate committed totals
                        val timeDelta = queue[count-1].seconds - timeCommitted
                        val countDelta = queue[count-1].playCount - countCommitted

                        // Verify whether queue updates were committed
                        var dropCount = count
                        // If the last submitted item grew during the request, only the growth is
                        // kept. For example, an item submitted at 20 seconds that now holds 26
                        // keeps 6 and stays, and only the first count-1 items are removed. Items
                        // appended after submission sit beyond index count-1 and are not dropped.
                        if (timeDelta > 0 || countDelta > 0) {
                            // Correct last item
                            queue[count - 1].seconds -= timeCommitted
                            queue[count - 1].playCount -= countCommitted

                            // Exclude last item
                            dropCount--
                        }

                        // Perform queue synchronization
                        if (dropCount > 0) {
                            queue.subList(0, dropCount).clear()
                        }
                        // Saves the trimmed queue, deleting the file when nothing is left.
                        syncQueue()
                    }

                    // Reset call instance
                    this@AnalyticsManager.call = null
                }

                // On failure the whole queue is kept and is sent again at the next scheduled run.
                override fun onFailure(call: Call<Any>, throwable: Throwable) {
                    // Reset call instance
                    this@AnalyticsManager.call = null
                }
            })
        }
    }

    /**
     * Mirrors the whole queue to disk. An empty queue removes the file so the next launch starts
     * empty; otherwise the file is overwritten with the full JSON list, and write errors are only
     * logged.
     */
    private fun syncQueue() {
        // Update queue storage
        val file = File(context.filesDir, QUEUE)
        if (queue.isEmpty()) {
            if (file.exists()) {
                file.delete()
            }
        } else {
            try {
                FileOutputStream(file, false).use { writer ->
                    writer.write(Gson().toJson(queue).toByteArray())
                }
            } catch (ex: Exception) {
                Log.e(TAG, "Unable to synchronize analytics queue", ex)
            }
        }
    }

    //endregion

}
