/*
 * Plays a list of Content items through one ExoPlayer, exposes it to system controls through a
 * media session, and reports playback to the rest of the app through EventBus events. Each
 * playlist entry becomes one player item in the same order, and entries without a playable url
 * become a silent placeholder, so list indexes and player window indexes line up. The session's
 * play, pause, next, previous and seek controls are wrapped so they run through the service's own
 * methods on the main thread, which is where the playlist, analytics and progress state is kept.
 * Player listener callbacks handle automatic track changes, analytics and playlist saving. When
 * the player reaches a placeholder, loadAndPlayTrack fetches that entry's page and restarts play
 * with a rebuilt playlist. onCreate sets up the player and the main-thread handler that every
 * other member uses.
 */
package ee.qualeno.raadioteater.service

import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.Spanned
import android.util.Log

import androidx.core.text.HtmlCompat
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService

import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture

import ee.qualeno.raadioteater.Application
import ee.qualeno.raadioteater.MainActivity
import ee.qualeno.raadioteater.R
import ee.qualeno.raadioteater.manager.AnalyticsManager
import ee.qualeno.raadioteater.manager.AudioManager
import ee.qualeno.raadioteater.manager.DownloadManager
import ee.qualeno.raadioteater.model.Content
import ee.qualeno.raadioteater.model.PageIdentifierSet
import ee.qualeno.raadioteater.model.PageParentSet
import ee.qualeno.raadioteater.model.Progress
import ee.qualeno.raadioteater.util.ContentPaginator
import ee.qualeno.raadioteater.util.PlaylistBuilder
import ee.qualeno.raadioteater.util.resourceUri

import java.util.ArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import io.sentry.Sentry

import kotlin.math.abs

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Also reachable in-process through LocalBinder, which onBind hands out when the session service
 * itself returns no binder.
 */
class AudioService: MediaSessionService() {
    /**
     * Built in onCreate, returned to every controller by onGetSession, and released and cleared in
     * onDestroy.
     */
    private var session: MediaSession? = null

    companion object {
        private val TAG = AudioService::class.java.name

        // Media id of the placeholder item used for entries without a playable url
        private const val SILENCE = "SilenceMediaItem"
        /**
         * FLAG_IMMUTABLE only exists from API 23, so older devices OR in 0, which leaves the other
         * flags unchanged.
         */
        private val immutableFlag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
    }

    /**
     * Returned by onBind only when MediaSessionService's own onBind gives null.
     */
    private val binder = LocalBinder()
    /**
     * Assigned in onCreate. Reading it earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var player: ExoPlayer

    /**
     * Mirrored one-for-one by the player's media items, so index i here is window i in the player
     * timeline. It is empty when a single content item plays on its own.
     */
    internal var _playlist: List<Content> = emptyList()
    /**
     * Null when nothing is loaded. It is set by play, by automatic transitions and by playback
     * resumption, and cleared by stop. loadAndPlayTrack compares it by identity to drop responses
     * that arrive after the user moved on.
     */
    internal var _currentContent: Content? = null
    /**
     * True when the current content plays from a downloaded file rather than the stream. It is
     * recomputed on every play call.
     */
    private var _offline = false
    /**
     * Playback speed, reapplied on every play. The progress ticker's interval is divided by it.
     */
    private var _rate: Float = 1f
    /**
     * Last analytics event that log actually sent. Null means the current content has not reported
     * PLAY yet, and play resets it to null.
     */
    internal var lastEvent: AnalyticsManager.Event? = null

    /**
     * A single thread that only runs the progress ticker. onDestroy shuts it down.
     */
    private val executorService = Executors.newSingleThreadScheduledExecutor()
    /**
     * Non-null while the ticker is scheduled. pause and stop cancel it.
     */
    private var progressFuture: ScheduledFuture<*>? = null

    /**
     * Bound to the main looper in onCreate. runOnUiThreadSafe and the ticker post work to the main
     * thread through it.
     */
    private lateinit var uiHandler: Handler

    val position get() = player.currentPosition
    val duration get() = player.duration
    /**
     * Buffering counts as playing, so a stalled stream still reports true. onDownload relies on
     * this to restart content that is still loading.
     */
    val isPlaying get() = player.isPlaying || (player.playbackState == Player.STATE_BUFFERING)
    val isOffline get() = _offline

    /**
     * Finds the current entry by id and returns the one after it. With playlist [A, B, C], current
     * B gives C, while current C, no current content, or a current item missing from the list
     * gives null.
     */
    val nextContent get() : Content? {
        val i = if (_currentContent != null) _playlist.indexOfFirst { it.id == _currentContent!!.id } else -1
        return if (i >= 0 && i + 1 < _playlist.size) _playlist[i + 1] else null
    }

    val currentContent get() : Content? {
        return _currentContent
    }

    /**
     * Null until there is content and a non-negative duration. C.TIME_UNSET is negative, so this
     * stays null before the item's length is known.
     */
    val currentProgress get() : Progress? {
        val content = _currentContent
        // Values in order: content id, root content id (0 when none), position in whole seconds,
        // percent played, a finished flag set within 2 s of the end, and 0. For 61,500 ms of
        // 123,000 ms this gives 62 s (61.5 rounds up), 50 percent, and not finished.
        return if (content != null && duration >= 0) Progress(
            content.id,
            content.rootContentId ?: 0,
            Math.round(position / 1000.0).toInt(),
            Math.round(position.toDouble() / duration * 100.0).toInt(),
            abs(duration - position) < 2000,
            0
        ) else null
    }

    /**
     * The setter acts only on an actual change. It applies the speed to the player and reschedules
     * the ticker so its interval follows the new speed, but only if a ticker is already running.
     */
    var rate
        get() = _rate
        set(value) {
            if (_rate != value) {
                _rate = value

                player.setPlaybackSpeed(_rate)
                registerProgressFuture(true)
                EventBus.getDefault().post(AudioManager.RateEvent(_rate))
            }
        }

    override fun onCreate() {
        super.onCreate()

        // Build the player
        val player = ExoPlayer.Builder(this).build()
        this.player = player

        // ExoPlayer pauses by itself when audio becomes noisy, for example when headphones are
        // unplugged.
        player.setHandleAudioBecomingNoisy(true)
        // Keeps wake and Wi-Fi locks while playing, so streamed audio keeps loading with the
        // screen off.
        player.setWakeMode(C.WAKE_MODE_NETWORK)
        // The trailing true makes ExoPlayer handle audio focus itself, which play and resume rely
        // on.
        player.setAudioAttributes(AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_SPEECH)
            .build(),
            true
        )

        // Route the session's transport controls through the service
        val forwardingPlayer: Player =
            object : ForwardingPlayer(player) {
                // Passes the wrapped ExoPlayer, so resume's play call goes straight to it instead
                // of coming back into this override.
                override fun play() {
                    runOnUiThreadSafe { resume(player) }
                }

                override fun pause() {
                    runOnUiThreadSafe { this@AudioService.pause(player) }
                }

                override fun seekToNext() {
                    runOnUiThreadSafe { nextTrack() }
                }

                override fun seekToPrevious() {
                    runOnUiThreadSafe { previousTrack() }
                }

                // super performs the seek, and the service call only logs and broadcasts, because
                // fromForwardingPlayer=true skips its own seek. Other seek variants are not
                // overridden and pass straight through.
                override fun seekTo(positionMs: Long) {
                    super.seekTo(positionMs)
                    runOnUiThreadSafe { this@AudioService.seekTo(positionMs, true) }
                }
            }

        player.addListener(object : Player.Listener {
            // Once the item's duration is known (greater than 0), asks listeners to save the
            // current content, its progress and the playlist.
            override fun onTimelineChanged(timeline: Timeline, reason: Int) {
                super.onTimelineChanged(timeline, reason)
                runOnUiThreadSafe {
                    if (player.duration > 0) {
                        if (_currentContent != null) {
                            EventBus.getDefault().post(
                                AudioManager.PlaylistSaveEvent(
                                    _currentContent!!,
                                    this@AudioService.currentProgress,
                                    _playlist
                                )
                            )
                        }
                    }
                }
            }

            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                // Only react to automatic transitions to the next item
                if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO) {
                    runOnUiThreadSafe {
                        // Records completion of the track that just ended, but only if analytics
                        // for it had started.
                        if (lastEvent != null)
                            log(AnalyticsManager.Event.COMPLETE)

                        // Find current item position from playlist
                        val i = _playlist.indexOfFirst { it.id == _currentContent!!.id }

                        // Send close for the track that ended. The player is already on the next
                        // item, so the ended item's full duration is its progress.
                        val ended = if (i != -1) player.currentTimeline.getWindow(i, Timeline.Window()).durationMs else C.TIME_UNSET
                        // Progress for the ended item uses its full window length, for example
                        // 185,400 ms becomes 185 s at 100 percent and finished. No close is sent
                        // when the current item is not in the playlist or its duration is unset.
                        val progress = if (ended != C.TIME_UNSET) Progress(_currentContent!!.id, _currentContent!!.rootContentId ?: 0,
                            Math.round(ended / 1000.0).toInt(), 100, true, 0) else null
                        if (progress != null) EventBus.getDefault().post(
                            AudioManager.CloseEvent(_currentContent!!, progress)
                        )

                        // Find and play next content
                        if (i != -1 && i + 1 < _playlist.size) {
                            val content = _playlist[i + 1]
                            // The player has already moved on to a real item for an entry with
                            // media, so only the bookkeeping changes. play is not called, so no
                            // StartEvent is posted and lastEvent is not reset.
                            if (content.hasMedia && mediaItem?.mediaId != SILENCE) {
                                _currentContent = content
                                EventBus.getDefault().post(AudioManager.ChangeEvent())
                            } else if (mediaItem?.mediaId == SILENCE) {
                                loadAndPlayTrack(content, false)
                            } else {
                                // The next item is real but its entry reports no media, so
                                // playback stops and rewinds instead of playing it.
                                pauseReset()
                            }
                        }
                    }
                }
                super.onMediaItemTransition(mediaItem, reason)
            }

            // READY with no lastEvent is the first readiness after play reset it: the content
            // record with its duration is sent, then PLAY. BUFFERING right after a SEEK is not
            // logged as a stall. log drops repeats of the same event on its own.
            override fun onPlaybackStateChanged(state: Int) {
                runOnUiThreadSafe {
                    if (state == Player.STATE_READY) {
                        if (lastEvent == null && _currentContent != null) {
                            Application.shared.analyticsManager.send(_currentContent!!, Application.shared.userManager.isAuthenticated, player.duration)
                            log(AnalyticsManager.Event.PLAY)
                        }
                    } else if (state == Player.STATE_BUFFERING) {
                        if (lastEvent != null && lastEvent != AnalyticsManager.Event.SEEK) {
                            log(AnalyticsManager.Event.BUFFER)
                        }
                    } else if (state == Player.STATE_ENDED) {
                        if (lastEvent != null) {
                            log(AnalyticsManager.Event.COMPLETE)
                        }
                    }
                }
            }
        })

        val builder = MediaSession.Builder(this, forwardingPlayer)
            .setCallback(object : MediaSession.Callback {
                // Restore the last watched content and its playlist when playback is resumed from the system
                override fun onPlaybackResumption(
                    mediaSession: MediaSession,
                    controller: MediaSession.ControllerInfo
                ): ListenableFuture<MediaSession.MediaItemsWithStartPosition> {
                    // The future is returned at once and completed on the main thread, where the
                    // history is read and _playlist is written.
                    val settableFuture =
                        SettableFuture.create<MediaSession.MediaItemsWithStartPosition>()
                    runOnUiThreadSafe {
                        try {
                            val lastWatched = Application.shared.historyManager.lastWatched
                            if (lastWatched == null) {
                                // Having no history is treated like any other failure, so it
                                // reaches the fallback below.
                                throw Exception("Last watched was null")
                            }
                            _currentContent = lastWatched

                            val progress = Application.shared.historyManager.getProgress(_currentContent!!)
                            _playlist = Application.shared.historyManager.resumptionPlaylist
                            // The saved progress is in seconds. getResumptionPlaylist turns it
                            // into milliseconds.
                            val itemsStartPosition = this@AudioService.getResumptionPlaylist(
                                _currentContent!!,
                                _playlist,
                                progress?.progress
                            )

                            settableFuture.set(itemsStartPosition)
                        } catch (e: Exception) {
                            Sentry.captureMessage("Could not set resumption playlist: ${e.cause?.message}. Playlist count is ${_playlist.size}.")
                            // Fallback: a single silent item whose title and artist show an error
                            // text, starting at index 0 and position 0, so the session still has
                            // something to display.
                            val itemsStartPosition: MediaSession.MediaItemsWithStartPosition =
                                MediaSession.MediaItemsWithStartPosition(
                                    mutableListOf(
                                        getSilenceMediaItem(
                                            getString(R.string.notification_error_open_app),
                                            getString(R.string.notification_error_no_content),
                                        )
                                    ), 0, 0
                                )
                            settableFuture.set(itemsStartPosition)
                        }
                    }
                    return settableFuture
                }
            })

        // Lets the system media controls open MainActivity.
        val intent = getSingleTopActivity()
        if (intent != null) {
            builder.setSessionActivity(intent)
        }
        session = builder.build()

        // Needs to exist before any call to runOnUiThreadSafe from another thread and before the
        // ticker first fires.
        uiHandler = Handler(mainLooper)

        // Subscribes to SendSyncEvent and DownloadManager.UpdateEvent. onDestroy unregisters.
        EventBus.getDefault().register(this)
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? {
        return session
    }

    /**
     * Loads content as the selected item of playlist and starts it at position milliseconds. If
     * the content has neither a downloaded file nor a dash url, the player is left untouched, but
     * the close for the previous item is still posted and _offline is still updated.
     */
    fun play(content: Content, playlist: List<Content>, position: Long = 0) {
        // True for the first playback after creation or after stop, which posts StartEvent below.
        val starting = _currentContent == null
        // Logs CLOSE for the outgoing content unless it already completed.
        if (lastEvent != null && lastEvent != AnalyticsManager.Event.COMPLETE)
            log(AnalyticsManager.Event.CLOSE)

        // Close previous content before changing track
        if (_currentContent != null) {
            val progress = currentProgress
            if (progress != null) EventBus.getDefault().post(AudioManager.CloseEvent(_currentContent!!, progress))
        }

        val (url, offline) = getUrlAndOffline(content)
        _offline = offline

        if (url != null) {
            _currentContent = content
            _playlist = playlist
            // Clearing lastEvent re-arms analytics, so the next READY state sends PLAY for the new
            // content.
            lastEvent = null
            createPlaylistAndSelect(content)

            player.prepare()

            player.setPlaybackSpeed(_rate)
            // Seeks within the item that createPlaylistAndSelect just selected.
            if (position > 0)
                player.seekTo(position)
            resume() // ExoPlayer takes care of audio focus change handling

            if (starting)
                EventBus.getDefault().post(AudioManager.StartEvent())
            EventBus.getDefault().post(AudioManager.ChangeEvent())
        }
    }

    /**
     * Pauses, rewinds the current item to 0 and reports 0 progress, so listeners show it at the
     * start.
     */
    internal fun pauseReset() {
        pause()
        player.seekTo(0)

        if (currentContent != null)
            EventBus.getDefault().post(AudioManager.ProgressEvent(
                currentContent!!,
                0,
                _offline
            ))
    }

    /**
     * Rebuilds the player's items from _playlist in order and selects content. Entries without a
     * url get a placeholder to keep indexes aligned: [A, B (no url), C] with content C gives [A,
     * silence, C] and selects window 2. If ids repeat, the last match wins.
     */
    private fun createPlaylistAndSelect(content: Content) {
        // Create playlist
        player.clearMediaItems()

        var i = 0
        var selectedIndex = -1
        for (entry in _playlist) {
            val urlAndOffline = getUrlAndOffline(entry)

            // Remember the position of the selected content
            if (entry.id == content.id) {
                selectedIndex = i
            }

            if (urlAndOffline.first == null) {
                val item = getSilenceMediaItem()
                player.addMediaItem(item)
            } else {
                val item = getMediaItem(entry, urlAndOffline)
                player.addMediaItem(item)
            }

            ++i
        }

        // If there is no playlist, create it from scratch
        if (_playlist.isEmpty()) {
            val item = getMediaItem(content, getUrlAndOffline(content))
            player.setMediaItem(item)

            selectedIndex = 0
        }

        player.seekTo(selectedIndex, 0)
    }

    /**
     * Same mapping as createPlaylistAndSelect, but it returns the items for the session to load
     * instead of loading the player. A position of 95 seconds starts at 95,000 ms, and null starts
     * at 0.
     */
    internal fun getResumptionPlaylist(content: Content, playlist: List<Content>, position: Int?): MediaSession.MediaItemsWithStartPosition {
        // Create playlist
        val items: MutableList<MediaItem> = ArrayList<MediaItem>()

        var i = 0
        var selectedIndex = -1
        for (entry in playlist) {
            val urlAndOffline = getUrlAndOffline(entry)

            // Remember the position of the selected content
            if (entry.id == content.id) {
                selectedIndex = i
            }

            if (urlAndOffline.first == null) {
                val item = getSilenceMediaItem()
                items.add(item)
            } else {
                val item = getMediaItem(entry, urlAndOffline)
                items.add(item)
            }

            ++i
        }

        if (playlist.isEmpty()) {
            val item = getMediaItem(content, getUrlAndOffline(content))
            items.add(item)
            selectedIndex = 0
        }

        return MediaSession.MediaItemsWithStartPosition(items, selectedIndex, position?.let { it.toLong() * 1000 } ?: 0L)
    }

    /**
     * Sets no media id, so a real item never matches SILENCE.
     */
    private fun getMediaItem(content: Content, urlAndOffline: Pair<String?, Boolean>): MediaItem {
        val (url, _) = urlAndOffline
        val playerFormatString = applicationContext.resources.getString(R.string.player_format_episode)
        val appName = applicationContext.resources.getString(R.string.app_name)
        val artworkUri = getNotificationArt(content)
        val description = getContentDescription(content)
        val (title, artist) = getTitleAndDetail(content, playerFormatString, appName)

        val metadata = MediaMetadata.Builder()
            .setTitle(title)
            .setArtist(artist)
            .setDescription(description)
            .setArtworkUri(Uri.parse(artworkUri ?: ""))
            .build()

        return MediaItem.Builder()
            .setUri(url)
            .setMediaMetadata(metadata)
            .build()
    }

    /**
     * With the default arguments it shows a loading text. Playback resumption passes an error text
     * instead. It plays the bundled silence resource under the SILENCE id.
     */
    internal fun getSilenceMediaItem(title: String = getString(R.string.notification_loading_title), artist: String = getString(R.string.notification_loading_artist)): MediaItem {
        val metadata = MediaMetadata.Builder()
            .setTitle(title)
            .setArtist(artist)
            .setArtworkUri(resourceUri(R.mipmap.ic_launcher))
            .build()

        return MediaItem.Builder()
            .setMediaId(SILENCE)
            .setUri(resourceUri(R.raw.silence))
            .setMediaMetadata(metadata)
            .build()
    }

    /**
     * API 33 and newer use the large square image. Older versions use the notification image,
     * falling back to the root content's image, or null when neither exists.
     */
    private fun getNotificationArt(content: Content): String? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            content.largeSquareImage
        } else {
            content.notificationSquareImage ?: (if (content.rootContent != null) content.rootContent!!.notificationSquareImage else null)
        }
    }

    private fun getUrlAndOffline(content: Content): Pair<String?, Boolean> {
        val fileUrl = content.medias?.firstOrNull()?.src?.fileUrl
        val offline = (fileUrl != null && Application.shared.downloadManager.getStatus(fileUrl) == DownloadManager.Status.AVAILABLE)
        val url = if (offline) "file://" + Application.shared.downloadManager.getFile(fileUrl!!).absolutePath
            else content.medias?.firstOrNull()?.src?.dashUrl

        return Pair(url, offline)
    }

    /**
     * A non-zero episode number gives the series heading (root heading, else own heading) as
     * title, and a subtitle made from the format string with "%@" replaced by the number, plus ".
     * " and the subheading when one is present. For example, episode 3 puts "3" in place of "%@".
     * Anything else gives the app name and the content heading.
     */
    private fun getTitleAndDetail(content: Content, playerFormatString: String, appName: String): Pair<String?, String?> {
        val title: String?
        val subtitle: String?

        if ((content.episode ?: 0) != 0) {
            val date = content.subHeading ?: ""
            val group = content.rootContent?.heading ?: content.heading
            val episode = playerFormatString.replace("%@", (content.episode ?: 0).toString())

            title = group
            subtitle = episode + (if (date.isEmpty()) "" else ". $date")
        } else {
            title = appName
            subtitle = content.heading
        }

        return Pair(title, subtitle)
    }

    private fun getContentDescription(content: Content): Spanned {
        // Opening tags starting with "<a" are renamed to span before parsing, so links are not
        // rendered as links. The match is on the bare prefix, so any tag beginning with "<a" is
        // renamed too. A null body gives empty text.
        return HtmlCompat.fromHtml((content.leadAndBody ?: "").replace("<a", "<span"), HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    /**
     * Does nothing while already playing. It re-prepares an idle player, for example after stop.
     * The ticker is always restarted, because registerProgressFuture(false) schedules
     * unconditionally. PLAY is logged here only after analytics has started; the first PLAY comes
     * from the READY state.
     */
    fun resume(currentPlayer: Player = player) {
        Log.e(TAG, "Play")
        if (!player.isPlaying) {
            if (player.playbackState == Player.STATE_IDLE)
                player.prepare()

            currentPlayer.play()
            registerProgressFuture(false)
            if (lastEvent != null)
                log(AnalyticsManager.Event.PLAY)
            if (currentContent != null)
                EventBus.getDefault().post(AudioManager.PlayEvent(currentContent!!, _offline))
        }
    }

    /**
     * Cancels the ticker first, so no progress ticks arrive after the pause. PauseEvent carries
     * the current progress, which may be null.
     */
    fun pause(currentPlayer: Player = player) {
        Log.e(TAG, "Pause")
        if (progressFuture != null) {
            progressFuture!!.cancel(false)
            progressFuture = null
        }

        currentPlayer.pause()
        if (lastEvent != null)
            log(AnalyticsManager.Event.PAUSE)
        if (currentContent != null)
            EventBus.getDefault().post(AudioManager.PauseEvent(currentContent!!, currentProgress, _offline))
    }

    /**
     * An entry with media plays directly, and one without is fetched first. Nothing happens at the
     * end of the playlist or when the current item is not in it.
     */
    fun nextTrack() {
        if (_currentContent != null) {
            // Find current item position from playlist
            val i = _playlist.indexOfFirst { it.id == _currentContent!!.id }

            // Play next track
            if (i != -1 && i + 1 < _playlist.size) {
                val content = _playlist[i + 1]
                if (content.hasMedia)
                    this.play(content, _playlist)
                else
                    loadAndPlayTrack(content, false)
            }
        }
    }

    /**
     * On the first entry, or when the current item is not found, this restarts the current track
     * instead.
     */
    fun previousTrack() {
        if (_currentContent != null) {
            // Find current item position from playlist
            val i = _playlist.indexOfFirst { it.id == _currentContent!!.id }

            // Play previous track, or restart the current one
            if (i != -1 && i - 1 >= 0) {
                val content = _playlist[i - 1]
                if (content.hasMedia)
                    this.play(content, _playlist)
                else
                    loadAndPlayTrack(content, true)
            } else {
                seekTo(0)
            }
        }
    }

    fun stop() {
        if (progressFuture != null) {
            progressFuture!!.cancel(false)
            progressFuture = null
        }

        player.stop()

        // CLOSE has to be logged before the content is cleared, because log ignores events when
        // there is no current content.
        if (lastEvent != AnalyticsManager.Event.COMPLETE)
            log(AnalyticsManager.Event.CLOSE)
        _currentContent = null

        EventBus.getDefault().post(AudioManager.StopEvent())
    }

    /**
     * The ProgressEvent reads the player's position after the seek.
     */
    fun seekTo(position: Long, fromForwardingPlayer: Boolean = false) {
        // Prevent double seeking
        if (!fromForwardingPlayer)
            player.seekTo(position)

        if (lastEvent != null)
            log(AnalyticsManager.Event.SEEK)
        if (currentContent != null)
            EventBus.getDefault().post(AudioManager.ProgressEvent(currentContent!!, player.currentPosition, _offline))
    }

    @Subscribe
    fun onAnalytics(event: AnalyticsManager.SendSyncEvent) {
        val progress = currentProgress
        if (progress != null) {
            EventBus.getDefault().post(AudioManager.SyncEvent(_currentContent!!, progress))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownload(event: DownloadManager.UpdateEvent) {
        val url = _currentContent?.medias?.firstOrNull()?.src?.fileUrl ?: ""
        // A status change on the playing file that leaves it no longer downloading restarts the
        // same content at the current position, so getUrlAndOffline can switch between the local
        // file and the stream.
        if (url == event.url && Application.shared.downloadManager.getStatus(url) != DownloadManager.Status.DOWNLOADING && isPlaying) {
            // Restart the current content from the current position
            runOnUiThreadSafe { play(_currentContent!!, _playlist, player.currentPosition) }
        }
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        // MediaSessionService pauses the session players and stops the service when the task is
        // swiped away.
        pauseAllPlayersAndStopSelf()
    }

    override fun onDestroy() {
        // Unregistering first means no event handler touches the player while it is being
        // released.
        EventBus.getDefault().unregister(this)
        executorService.shutdownNow()

        val currentSession = session
        if (currentSession != null) {
            // session.player is the forwarding wrapper, which passes release on to the ExoPlayer.
            currentSession.player.release()
            currentSession.release()
            session = null
        }
        super.onDestroy()
    }

    /**
     * Gives in-process clients the service instance itself.
     */
    inner class LocalBinder : Binder() {
        val service: AudioService
            get() = this@AudioService
    }

    override fun onBind(intent: Intent?): IBinder? {
        return super.onBind(intent) ?: binder
    }

    /**
     * Passing false always (re)schedules the ticker. Passing true reschedules only when one is
     * already running. The interval is 1000/rate ms, so there is one tick per second of media:
     * rate 2 gives 500 ms, rate 1.5 gives 666 ms (truncated), and rate 0.5 gives 2000 ms.
     */
    private fun registerProgressFuture(replaceExisting: Boolean) {
        if (!replaceExisting || progressFuture != null) {
            if (progressFuture != null) {
                progressFuture?.cancel(false)
                progressFuture = null
            }
            progressFuture = executorService.scheduleWithFixedDelay({
                // The tick runs on the executor thread but reads the player on the main thread,
                // where ExoPlayer must be accessed.
                uiHandler.post {
                    if (player.isPlaying && currentContent != null) {
                        EventBus.getDefault().post(AudioManager.ProgressEvent(currentContent!!, player.currentPosition, _offline))
                    }
                }
            }, (1000f / _rate).toLong(), (1000f / _rate).toLong(), TimeUnit.MILLISECONDS)
        }
    }

    /**
     * Fetches dst's page and plays the entry that the builder's episode(isDescending) chooses,
     * using the built playlist. When the content has a parent, the parent's items are fetched and
     * added first. Network failures are ignored, so nothing plays. The src snapshot means a
     * response is dropped if the current content changed, by identity, in the meantime.
     */
    internal fun loadAndPlayTrack(dst: Content, isDescending: Boolean) {
        Log.d(TAG, "loadAndPlayTrack: $dst")

        val src = _currentContent

        Application.shared.networkManager
            .loadPageByContentIdentifier(dst.id)
            .enqueue(object : Callback<PageIdentifierSet> {
                override fun onResponse(call: Call<PageIdentifierSet>, response: Response<PageIdentifierSet>) {
                    val episodes = response.body()?.data?.categoryContents ?: emptyList()
                    val content = response.body()?.data?.mainContent
                    if (content != null) {
                        val playlistBuilder = PlaylistBuilder(content).related(episodes)
                        if (content.hasParentContent) {
                            // Load the new content's episodes
                            Application.shared.networkManager
                                .loadPageByParentIdentifier(content.parentContentId ?: 0)
                                .enqueue(object : Callback<PageParentSet> {
                                    override fun onResponse(
                                        call: Call<PageParentSet>,
                                        response: Response<PageParentSet>
                                    ) {
                                        val episodes = response.body()?.data?.items ?: emptyList()
                                        for (episode in episodes) {
                                            // Gives each episode the series root, which
                                            // getTitleAndDetail and getNotificationArt read for
                                            // headings and artwork.
                                            episode.rootContent = content.rootContent
                                        }

                                        if (episodes.isNotEmpty()) {
                                            playlistBuilder.episodes(
                                                ContentPaginator(
                                                    this@AudioService,
                                                    episodes,
                                                    content.group,
                                                    content.isDescending
                                                )
                                            )
                                        }

                                        if (src === _currentContent)
                                            runOnUiThreadSafe { this@AudioService.play(playlistBuilder.episode(isDescending), playlistBuilder.build()) }
                                    }

                                    override fun onFailure(call: Call<PageParentSet>, t: Throwable) {}
                                })
                        } else {
                            if (src === _currentContent)
                                runOnUiThreadSafe { this@AudioService.play(playlistBuilder.episode(isDescending), playlistBuilder.build()) }
                        }
                    }
                }

                override fun onFailure(call: Call<PageIdentifierSet>, t: Throwable) {
                }
            })
    }

    /**
     * Sends an event only when it differs from the last one sent, no CLOSE has been sent yet, and
     * content is loaded. For example, PAUSE then PAUSE sends one event. After CLOSE nothing is
     * sent until play clears lastEvent.
     */
    internal fun log(event: AnalyticsManager.Event) {
        if (lastEvent != event && lastEvent != AnalyticsManager.Event.CLOSE && _currentContent != null) {
            Application.shared.analyticsManager.send(event, this@AudioService.position, _currentContent!!.id)
            lastEvent = event
        }
    }

    private fun getSingleTopActivity(): PendingIntent? {
        // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses and updates the same
        // PendingIntent.
        return PendingIntent.getActivity(this, 0, Intent(this, MainActivity::class.java), immutableFlag or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Runs the action inline on the main thread. From other threads it is posted and runs later,
     * after this method returns.
     */
    fun runOnUiThreadSafe(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            uiHandler.post(action)
        }
    }
}
