/*
 * Plays downloaded episodes of one series through the app's screens and through a Media3
 * MediaController. It checks what AudioService, the player bar, the player screen, history and
 * Gemius analytics report. play downloads 3001 to 3003, launches, opens the third Sarjad item and
 * taps an episode row. The player screen is SideActivity; its result is passed back to
 * MainActivity with receiveResult, once before MainActivity restarts and once after.
 */
package ee.qualeno.raadioteater

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.media3.session.MediaController
import androidx.media3.session.MediaSession
import com.google.android.material.slider.Slider
import com.gemius.sdk.stream.Player
import ee.qualeno.raadioteater.adapter.ContentAdapter
import ee.qualeno.raadioteater.manager.AnalyticsManager
import ee.qualeno.raadioteater.model.Progress
import ee.qualeno.raadioteater.service.AudioService
import ee.qualeno.raadioteater.util.ContentPaginator
import ee.qualeno.raadioteater.util.PlaylistBuilder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(ProvidersTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp", shadows = [RealTimeAudioTrack::class])
class PlaybackTest {
    companion object {
        @BeforeClass @JvmStatic fun prepare() = Host.prepare()
    }

    @After fun tearDown() = Host.reset()

    /**
     * Downloads the episodes of "Luuletusi lumest" (3000), opens its page and taps play on episode [episode] (and
     * pause on the player bar at once if [paused]).
     */
    private fun play(episode: Int, seconds: Int = 10, paused: Boolean = false): Screen.Started {
        (3001L..3003L).forEach { Screen.download(it, seconds) }
        val app = Screen.launch()
        // Item 2 of the Sarjad section is the series, and episode rows start at position 3, so row
        // 2 + episode is that episode.
        val list = Screen.open(app.activity, "Sarjad", 2).binding.recyclerview
        Screen.row(list, 2 + episode).findViewById<View>(R.id.button_playPause).performClick()
        // Pausing at once keeps the position at the start for the player screen checks; the wait
        // then only needs the duration to be known.
        if (paused) app.activity.findViewById<View>(R.id.fragment_player_bar).findViewById<View>(R.id.button_playPause).performClick()
        assertTrue(Host.idleUntil { if (paused) app.service.duration > 0 else app.service.isPlaying && app.service.position > 0 })
        return app
    }

    @Test
    fun playOnEpisodeRowPlaysOfflineAndShowsPlayerBar() {
        val app = play(1)
        // With episode 1 playing, episode 2 is queued as next.
        assertEquals(3001L, app.service.currentContent?.id)
        assertEquals(3002L, app.service.nextContent?.id)
        val bar = app.activity.findViewById<View>(R.id.fragment_player_bar)
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals("Luuletusi lumest", Kit.text(bar, R.id.textview_title))
        assertEquals("1. osa", Kit.text(bar, R.id.textview_detail))
        assertEquals(R.drawable.ic_pause, Screen.icon(bar, R.id.button_playPause))
        // The episode's row on the content page shows a pause icon as well while it plays.
        val row = Screen.row(Screen.list(app.activity)!!, 3)
        assertEquals(R.drawable.ic_pause, Screen.icon(row, R.id.button_playPause))

        bar.findViewById<View>(R.id.button_playPause).performClick()
        Host.idle()
        assertFalse(app.service.isPlaying)
        assertEquals(R.drawable.ic_play, Screen.icon(bar, R.id.button_playPause))
    }

    @Test
    fun playerScreenControlsPlaybackAndReturnsToContentPage() {
        Kit.login("jaan@example.ee", "jaan456")
        // A 60-second file paused at the start, so the player screen shows 00:00 and 01:00.
        val app = play(3, 60, paused = true)
        val side = Screen.expand(app)
        val view = side.get().findViewById<View>(R.id.fragment_content_main)
        fun text(id: Int) = Kit.text(view, id)
        fun tap(id: Int) { view.findViewById<View>(id).performClick(); Host.idle() }

        assertEquals(listOf("Luuletusi lumest", "3. osa", "00:00", "01:00"),
            listOf(R.id.textview_title1, R.id.textview_title2, R.id.textview_position, R.id.textview_duration).map { text(it) })
        // After 3. osa, the last episode, the next item shown is 1. osa, once it has been set.
        assertTrue(Host.idleUntil { text(R.id.textview_nextDescription) == "1. osa" })
        assertEquals("Luuletusi lumest", text(R.id.textview_nextTitle))

        val slider = view.findViewById<Slider>(R.id.slider_playback)
        // A down and up at half the width seeks to about 30 of 60 seconds; the checks allow 27 to
        // 33.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            val time = SystemClock.uptimeMillis()
            slider.dispatchTouchEvent(MotionEvent.obtain(time, time, it, slider.width * 0.5f, slider.height / 2f, 0))
        }
        assertTrue(app.service.position in 27_000..33_000)
        // substring(3) drops the minutes and colon of mm:ss.
        assertTrue(text(R.id.textview_position).substring(3).toInt() in 27..33)
        // the service counts buffering after the seek as playing; the button would pause
        assertTrue(Host.idleUntil { !app.service.isPlaying })

        assertEquals(R.drawable.ic_play, Screen.icon(view, R.id.button_playPause))
        tap(R.id.button_playPause)
        assertTrue(app.service.isPlaying)
        assertEquals(R.drawable.ic_pause, Screen.icon(view, R.id.button_playPause))
        tap(R.id.button_playPause)
        assertFalse(app.service.isPlaying)
        assertEquals(R.drawable.ic_play, Screen.icon(view, R.id.button_playPause))

        // Each tap moves the speed on, 1 → 1.5 → 2 → 0.5 → 1, and the icon follows.
        val speeds = listOf(1.5f to R.drawable.ic_speed_15, 2f to R.drawable.ic_speed_20, 0.5f to R.drawable.ic_speed_05, 1f to R.drawable.ic_speed_10)
        assertEquals(speeds, speeds.map {
            tap(R.id.button_toggleSpeed)
            app.service.player.playbackParameters.speed to Screen.icon(view, R.id.button_toggleSpeed)
        })

        // The checkmark marks a downloaded file; tapping removes it, swaps the icon and deletes
        // the file.
        assertEquals(R.drawable.ic_checkmark, Screen.icon(view, R.id.button_download))
        tap(R.id.button_download)
        assertEquals(R.drawable.ic_download, Screen.icon(view, R.id.button_download))
        assertEquals("Allalaadimine eemaldatud", ShadowToast.getTextOfLatestToast())
        assertFalse(Host.app.downloadManager.getFile(Kit.url(app.service.currentContent!!)).exists())

        // Previous moves to 2. osa, whose next item is 3. osa; next then returns to 3. osa.
        tap(R.id.button_previous)
        assertEquals("2. osa", text(R.id.textview_title2))
        assertEquals("3. osa", text(R.id.textview_nextDescription))
        tap(R.id.button_next)
        assertEquals("3. osa", text(R.id.textview_title2))

        val since = Host.api.requests().size
        // Play next switches to 1. osa and requests the series page data for contentId 3000.
        tap(R.id.button_playNext)
        assertTrue(Host.idleUntil { text(R.id.textview_title2) == "1. osa" })
        assertTrue(Screen.asked(since, "/api/v2/vodContent/getContentPageData?contentId=3000&"))

        // Tapping the series title finishes the player with a result. Here MainActivity receives
        // it before restarting; the last test delivers it after the restart.
        tap(R.id.textview_title1)
        assertTrue(side.get().isFinishing)
        side.pause()
        shadowOf(app.activity).receiveResult(side.get().intent, shadowOf(side.get()).resultCode, shadowOf(side.get()).resultIntent)
        app.main.restart().resume()
        side.stop().destroy()
        // The content page for 3001 then opens in MainActivity.
        assertTrue(Host.idleUntil { (Screen.page(app.activity)?.binding?.recyclerview?.adapter as? ContentAdapter)?.content?.id == 3001L })
        assertEquals("Luuletusi lumest", Kit.text(Screen.row(Screen.page(app.activity)!!.binding.recyclerview, 0), R.id.textview_title))
    }

    @Test
    fun mediaSessionResumesLastPlaylistAndRoutesControlsToService() {
        fun connect(service: AudioService): MediaController {
            // The session field is read by reflection to get the token the controller connects
            // with.
            val session = AudioService::class.java.getDeclaredField("session").apply { isAccessible = true }.get(service) as MediaSession
            val future = MediaController.Builder(Host.app, session.token).buildAsync()
            // buildAsync connects through the main looper, so the looper is idled until the future
            // completes.
            assertTrue(Host.idleUntil { future.isDone })
            return future.get()
        }
        // 3003 gets only 2 seconds, so its playback ends soon.
        val episodes = (3001L..3003L).map { Screen.download(it, if (it == 3003L) 2 else 10) }
        val service = Host.startAudioService().get()
        val controller = connect(service)
        // With no playlist and no history, play yields an item whose title and artist are these
        // fixed texts.
        controller.play()
        assertTrue(Host.idleUntil { controller.currentMediaItem != null })
        assertEquals("Ava rakendus", controller.mediaMetadata.title.toString())
        assertEquals("Kuulatavat sisu pole", controller.mediaMetadata.artist.toString())

        val related = Host.app.networkManager.loadPageByContentIdentifier(3002).execute().body()!!.data.categoryContents
        val playlist = PlaylistBuilder(episodes[1]).episodes(ContentPaginator(Host.app, episodes, episodes[1].group)).related(related).build()
        // Records 9 seconds on 3002 together with the built playlist, which is what resumption
        // restores.
        Host.app.historyManager.update(episodes[1], Progress(3002, 3000, 9, 90, false, 0), playlist)
        controller.clearMediaItems() // an empty player again: the next play asks for resumption
        val since = Host.api.requests().size
        controller.play()
        // The restored playlist has 4 items with 3002 at index 1, resumed from at least 9000 ms.
        assertTrue(Host.idleUntil { controller.mediaItemCount == 4 })
        assertEquals(1, controller.currentMediaItemIndex)
        assertEquals("2. osa", controller.mediaMetadata.artist.toString())
        assertTrue(service.position >= 9000)
        assertEquals(3002L, service.currentContent?.id)
        // 3002's file lasts 10 seconds, so playback soon moves on to 3003, and its history becomes
        // finished at 10.
        assertTrue(Host.idleUntil { service.currentContent?.id == 3003L })
        // the episode that played to its end is kept as finished at its full length
        assertEquals(Progress(3002, 3000, 10, 100, true, 0), Host.app.historyManager.getProgress(episodes[1]))

        // the service, not only ExoPlayer, acts on the session's commands: it reports them to Gemius
        val gemius = AnalyticsManager::class.java.getDeclaredField("player").apply { isAccessible = true }.get(Host.app.analyticsManager) as Player
        fun last() = gemius.events.last().let { it.programId + " " + it.type }
        // From the 2-second 3003, playback moves on to 3001 after requesting the series page data,
        // and Gemius records PLAY for it; the longer timeout covers both steps.
        assertTrue(Host.idleUntil(20_000) { service.currentContent?.id == 3001L && last() == "3001 PLAY" })
        assertTrue(Screen.asked(since, "/api/v2/vodContent/getContentPageData?contentId=3000&"))
        controller.pause()
        assertTrue(Host.idleUntil { !service.isPlaying && last() == "3001 PAUSE" })
        controller.play()
        assertTrue(Host.idleUntil { service.isPlaying && last() == "3001 PLAY" })
        controller.seekToNext()
        assertTrue(Host.idleUntil { service.currentContent?.id == 3002L })
        controller.release()
    }

    @Test
    fun playerTitleOpensContentPageWhenTheResultArrivesAfterStart() {
        val app = play(1)
        // Going back leaves the content page, so only the player's result can open it again.
        app.activity.onBackPressed()
        assertTrue(Host.idleUntil { Screen.page(app.activity) == null })
        val side = Screen.expand(app)
        side.get().findViewById<View>(R.id.textview_title1).performClick()
        assertTrue(side.get().isFinishing)
        side.pause()
        // Here MainActivity restarts before it receives the result and resumes after it; the page
        // still opens.
        app.main.restart()
        shadowOf(app.activity).receiveResult(side.get().intent, shadowOf(side.get()).resultCode, shadowOf(side.get()).resultIntent)
        app.main.resume()
        side.stop().destroy()
        assertTrue(Host.idleUntil { (Screen.page(app.activity)?.binding?.recyclerview?.adapter as? ContentAdapter)?.content?.id == 3001L })
    }
}
