/*
 * Robolectric tests of listening state, run with the RealTimeAudioTrack shadow. Each test plays a
 * content from an audio file written to the download manager's path for its URL. The first test
 * follows one user's paused play into the local history file, the server's progress store and the
 * history screen. It then checks that a finished state set on the server is fetched when the
 * activity restarts. The second test, with no login, follows the listening time into the
 * statistics request, the remainder left in the analytics queue file, and the Gemius player's
 * program and events.
 */
package ee.qualeno.raadioteater

import android.media.AudioTrack
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.gemius.sdk.stream.Player
import com.gemius.sdk.stream.ProgramData
import com.google.android.material.tabs.TabLayout
import ee.qualeno.raadioteater.fragment.HistoryFragment
import ee.qualeno.raadioteater.fragment.ProfileFragment
import ee.qualeno.raadioteater.manager.AnalyticsManager
import ee.qualeno.raadioteater.model.Content
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(ProvidersTestRunner::class)
@Config(shadows = [RealTimeAudioTrack::class], qualifiers = "w411dp-h1600dp")
class TrackingTest {
    companion object {
        @BeforeClass @JvmStatic fun prepare() = Host.prepare()
    }

    @After fun tearDown() = Host.reset()

    @Test
    fun pausedOfflinePlayIsKeptInHistorySentAndFinishedFromServerMerged() {
        Kit.login("mari@example.ee", "mari123")
        val content = Kit.content(4003)
        // Writes 60 seconds of audio where the download manager looks for this content's file.
        Kit.wav(Host.app.downloadManager.getFile(Kit.url(content)), 60)
        val controller = Host.launch()
        val activity = controller.get()
        val audio = Host.app.audioManager
        assertTrue(Host.idleUntil { audio.isConnected })
        audio.play(content)
        // Position is in milliseconds, so 3000 means at least three seconds; this matches the
        // saved progress of at least 3 checked below.
        assertTrue(Host.idleUntil { audio.position >= 3000 })
        activity.findViewById<View>(R.id.fragment_player_bar).findViewById<View>(R.id.button_playPause).performClick()
        assertFalse(audio.isPlaying)
        val saved = Host.app.historyManager.getProgress(content)!!
        assertTrue(saved.progress >= 3 && !saved.finished)
        assertEquals(content.id, Host.app.historyManager.lastWatched?.id)
        // The history file is a JSON object keyed by the content id as a string.
        assertEquals(saved.progress, Kit.json(File(Host.app.filesDir, "history.state")).asJsonObject["4003"].asJsonObject["progress"].asInt)
        assertTrue(Host.idleUntil { Host.api.progress("mari@example.ee").any { it.contentId == 4003L && it.progress == saved.progress } })

        activity.findViewById<TabLayout>(R.id.tablayout).getTabAt(2)!!.select()
        fun list(): RecyclerView? = Host.shown(activity.supportFragmentManager)?.view?.findViewById(R.id.recyclerview)
        // More than two rows are needed because the third row is clicked to open the history
        // screen.
        assertTrue(Host.idleUntil { Host.shown(activity.supportFragmentManager) is ProfileFragment && (list()?.childCount ?: 0) > 2 })
        list()!!.getChildAt(2).performClick()
        // The resume text fills its placeholder with minutes and seconds; with under a minute
        // saved, 4 seconds becomes 00:04.
        val resume = activity.getString(R.string.content_format_resume).replace("%@", "00:%02d".format(saved.progress))
        assertTrue(Host.idleUntil {
            Host.shown(activity.supportFragmentManager) is HistoryFragment && Kit.rows(list())
                .any { Kit.text(it, R.id.textview_title) == content.heading && Kit.text(it, R.id.textview_progress) == resume }
        })

        // Listened to the end elsewhere: merged when the app becomes active again
        val session = Host.app.userManager.session!!
        // The finished state is sent straight to the server, bypassing the local history, so only
        // the later fetch can mark it finished locally.
        Host.app.networkManager.sendProgress(session, saved.copy(progressPercent = 100, finished = true), 4003).execute()
        // Requests made before the restart are dropped, so the fetch found below must come from
        // the restart.
        val sent = Host.api.requests().size
        // Stopping and starting the activity makes it active again, which must trigger the fetch
        // of finished progress.
        controller.pause().stop()
        controller.start()
        assertTrue(Host.idleUntil { Host.app.historyManager.getProgress(content)?.finished == true })
        assertTrue(Host.api.requests().drop(sent).any { it.startsWith("GET /api/v2/progress/getUserFinishedProgress") })
        assertTrue(Kit.json(File(Host.app.filesDir, "history.state")).asJsonObject["4003"].asJsonObject["finished"].asBoolean)
    }

    @Test
    fun listeningIsCountedSubmittedAndReportedToGemius() {
        val content = Kit.content(4004)
        Kit.wav(Host.app.downloadManager.getFile(Kit.url(content)), 60)
        val before = Host.api.statistics().size
        // No activity is launched here; the audio service is started and connected directly.
        Host.startAudioService()
        val audio = Host.app.audioManager
        audio.connect()
        assertTrue(Host.idleUntil { audio.isConnected })
        audio.play(content)
        // isOffline confirms that playback comes from the written file.
        assertTrue(Host.idleUntil { audio.isPlaying && audio.isOffline })

        assertTrue(Host.idleUntil(15_000) { Host.api.statistics().drop(before).any { it["contentId"].asLong == 4004L } })
        val sent = Host.api.statistics().drop(before).first { it["contentId"].asLong == 4004L }
        assertEquals(1L, sent["playCount"].asLong)
        // The play is recorded as offline and not authenticated, since no one is logged in during
        // this test.
        assertTrue(sent["offline"].asBoolean && !sent["auth"].asBoolean)

        // Stored once ten seconds are counted, without the part already submitted
        // (the answer to the submission may store an earlier remainder first)
        val queue = File(Host.app.filesDir, "analytics.queue")
        // The queue must hold exactly one entry, and single throws otherwise.
        fun left() = if (queue.exists()) Kit.json(queue).asJsonArray.single().asJsonObject else null
        // Stored and submitted seconds must add up to ten: if 3 were submitted, the queue holds 7.
        assertTrue(Host.idleUntil(20_000) { (left()?.get("seconds")?.asLong ?: 0L) + sent["seconds"].asLong == 10L })
        assertEquals(4004L, left()!!["contentId"].asLong)
        // The play is already counted in the submission, so the stored remainder carries no play
        // count.
        assertEquals(0L, left()!!["playCount"].asLong)

        audio.pause()
        // Reads the private Gemius player out of AnalyticsManager by reflection to inspect the
        // programs and events it recorded.
        val player = AnalyticsManager::class.java.getDeclaredField("player").apply { isAccessible = true }.get(Host.app.analyticsManager) as Player
        val program = player.programs["4004"]!!
        assertEquals(content.heading, program.name)
        assertEquals(ProgramData.ProgramType.AUDIO, program.programType)
        assertEquals("0", program.customParameters["loggedIn"])
        val events = player.events.filter { it.programId == "4004" }.map { it.type }
        // Buffer events are left out, so only the play-then-pause order is checked.
        assertEquals(listOf(Player.EventType.PLAY, Player.EventType.PAUSE), events.filter { it != Player.EventType.BUFFER })
    }
}
