package ee.qualeno.raadioteater

import android.media.AudioTrack
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gemius.sdk.stream.Player
import com.gemius.sdk.stream.ProgramData
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonElement
import ee.qualeno.raadioteater.fragment.HistoryFragment
import ee.qualeno.raadioteater.fragment.ProfileFragment
import ee.qualeno.raadioteater.manager.AnalyticsManager
import ee.qualeno.raadioteater.model.Content
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

/** Helpers shared by the tracking, downloads, history and analytics tests. */
internal object TrackingKit {
    fun login(email: String, password: String) {
        Host.app.userManager.authenticate(email, password)
        assertTrue(Host.idleUntil { Host.app.userManager.getProgress() != null })
    }

    fun content(id: Long): Content = Host.app.networkManager.loadPageByContentIdentifier(id).execute().body()!!.data.mainContent

    fun url(content: Content) = content.medias!![0].src!!.fileUrl!!

    /** A silent 8 kHz 16-bit mono WAV, as a finished download of the content would be. */
    fun wav(file: File, seconds: Int) {
        val size = 16000 * seconds
        val b = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN)
        b.put("RIFF".toByteArray()).putInt(36 + size).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(8000).putInt(16000).putShort(2).putShort(16).put("data".toByteArray()).putInt(size)
        file.parentFile!!.mkdirs()
        file.writeBytes(b.array())
    }

    fun json(file: File): JsonElement = Gson().fromJson(file.readText(), JsonElement::class.java)

    fun rows(list: RecyclerView?): List<View> = (0 until (list?.childCount ?: 0)).map { list!!.getChildAt(it) }

    fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()
}

/** The host's audio output: Robolectric's track plays everything written at once, this one as the clock goes. */
@Implements(AudioTrack::class)
class RealTimeAudioTrack : ShadowAudioTrack() {
    @RealObject private lateinit var track: AudioTrack
    private var frames = 0.0
    private var last = 0L

    @Implementation
    override fun getPlaybackHeadPosition(): Int {
        val now = SystemClock.elapsedRealtime()
        if (track.playState == AudioTrack.PLAYSTATE_PLAYING) frames += (now - last) * track.sampleRate / 1000.0
        last = now
        frames = minOf(frames, super.getPlaybackHeadPosition().toDouble())
        return frames.toInt()
    }

    @Implementation
    override fun play() { getPlaybackHeadPosition(); super.play() }

    @Implementation
    override fun flush() { super.flush(); frames = 0.0 }
}

@RunWith(ProvidersTestRunner::class)
@Config(shadows = [RealTimeAudioTrack::class], qualifiers = "w411dp-h1600dp")
class TrackingTest {
    companion object {
        @BeforeClass @JvmStatic fun prepare() = Host.prepare()
    }

    @After fun tearDown() = Host.resetEventBus()

    @Test
    fun pausedOfflinePlayIsKeptInHistorySentAndFinishedFromServerMerged() {
        TrackingKit.login("mari@example.ee", "mari123")
        val content = TrackingKit.content(4003)
        TrackingKit.wav(Host.app.downloadManager.getFile(TrackingKit.url(content)), 60)
        val controller = Host.launch()
        val activity = controller.get()
        val audio = Host.app.audioManager
        assertTrue(Host.idleUntil { audio.isConnected })
        audio.play(content)
        assertTrue(Host.idleUntil { audio.position >= 3000 })
        activity.findViewById<View>(R.id.fragment_player_bar).findViewById<View>(R.id.button_playPause).performClick()
        assertFalse(audio.isPlaying)
        val saved = Host.app.historyManager.getProgress(content)!!
        assertTrue(saved.progress >= 3 && !saved.finished)
        assertEquals(content.id, Host.app.historyManager.lastWatched?.id)
        assertEquals(saved.progress, TrackingKit.json(File(Host.app.filesDir, "history.state")).asJsonObject["4003"].asJsonObject["progress"].asInt)
        assertTrue(Host.idleUntil { Host.api.progress("mari@example.ee").any { it.contentId == 4003L && it.progress == saved.progress } })

        activity.findViewById<TabLayout>(R.id.tablayout).getTabAt(2)!!.select()
        fun list(): RecyclerView? = Host.shown(activity.supportFragmentManager)?.view?.findViewById(R.id.recyclerview)
        assertTrue(Host.idleUntil { Host.shown(activity.supportFragmentManager) is ProfileFragment && (list()?.childCount ?: 0) > 2 })
        list()!!.getChildAt(2).performClick()
        val resume = activity.getString(R.string.content_format_resume).replace("%@", "00:%02d".format(saved.progress))
        assertTrue(Host.idleUntil {
            Host.shown(activity.supportFragmentManager) is HistoryFragment && TrackingKit.rows(list())
                .any { TrackingKit.text(it, R.id.textview_title) == content.heading && TrackingKit.text(it, R.id.textview_progress) == resume }
        })

        // Listened to the end elsewhere: merged when the app becomes active again
        val session = Host.app.userManager.session!!
        Host.app.networkManager.sendProgress(session, saved.copy(progressPercent = 100, finished = true), 4003).execute()
        val sent = Host.api.requests().size
        controller.pause().stop()
        controller.start()
        assertTrue(Host.idleUntil { Host.app.historyManager.getProgress(content)?.finished == true })
        assertTrue(Host.api.requests().drop(sent).any { it.startsWith("GET /api/v2/progress/getUserFinishedProgress") })
        assertTrue(TrackingKit.json(File(Host.app.filesDir, "history.state")).asJsonObject["4003"].asJsonObject["finished"].asBoolean)
    }

    @Test
    fun listeningIsCountedSubmittedAndReportedToGemius() {
        val content = TrackingKit.content(4004)
        TrackingKit.wav(Host.app.downloadManager.getFile(TrackingKit.url(content)), 60)
        val before = Host.api.statistics().size
        Host.startAudioService()
        val audio = Host.app.audioManager
        audio.connect()
        assertTrue(Host.idleUntil { audio.isConnected })
        audio.play(content)
        assertTrue(Host.idleUntil { audio.isPlaying && audio.isOffline })

        assertTrue(Host.idleUntil(15_000) { Host.api.statistics().drop(before).any { it["contentId"].asLong == 4004L } })
        val sent = Host.api.statistics().drop(before).first { it["contentId"].asLong == 4004L }
        assertEquals(1L, sent["playCount"].asLong)
        assertTrue(sent["offline"].asBoolean && !sent["auth"].asBoolean)

        // Stored once ten seconds are counted, without the part already submitted
        val queue = File(Host.app.filesDir, "analytics.queue")
        assertTrue(Host.idleUntil(20_000) { queue.exists() })
        val left = TrackingKit.json(queue).asJsonArray.single().asJsonObject
        assertEquals(4004L, left["contentId"].asLong)
        assertEquals(0L, left["playCount"].asLong)
        assertEquals(10L, left["seconds"].asLong + sent["seconds"].asLong)

        audio.pause()
        val player = AnalyticsManager::class.java.getDeclaredField("player").apply { isAccessible = true }.get(Host.app.analyticsManager) as Player
        val program = player.programs["4004"]!!
        assertEquals(content.heading, program.name)
        assertEquals(ProgramData.ProgramType.AUDIO, program.programType)
        assertEquals("0", program.customParameters["loggedIn"])
        val events = player.events.filter { it.programId == "4004" }.map { it.type }
        assertEquals(listOf(Player.EventType.PLAY, Player.EventType.PAUSE), events.filter { it != Player.EventType.BUFFER })
    }
}
