/*
 * Helpers the tests share for logging in, loading Content through the app's own network manager,
 * writing audio files and reading views, plus an AudioTrack shadow. RealTimeAudioTrack counts
 * frames from elapsed clock time at the track's sample rate while playing, capped at what the base
 * shadow reports.
 */
package ee.qualeno.raadioteater

import android.media.AudioTrack
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonElement
import ee.qualeno.raadioteater.model.Content
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertTrue
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

/** Helpers shared by the tests. */
internal object Kit {
    fun login(email: String, password: String) {
        Host.app.userManager.authenticate(email, password)
        // authenticate does not wait for an answer; login returns only once the user's progress
        // has loaded, or the assert fails.
        assertTrue(Host.idleUntil { Host.app.userManager.getProgress() != null })
    }

    /**
     * A blocking request on the calling thread; !! fails if the answer has no body.
     */
    fun content(id: Long): Content = Host.app.networkManager.loadPageByContentIdentifier(id).execute().body()!!.data.mainContent

    fun url(content: Content) = content.medias!![0].src!!.fileUrl!!

    /** A silent 8 kHz 16-bit mono WAV, as a finished download of the content would be. */
    fun wav(file: File, seconds: Int) {
        // 16000 data bytes per second, 8000 samples of 2 bytes each. For 10 seconds that is 160000
        // bytes in a 160044-byte file, and the RIFF length field holds 36 + size, the file length
        // minus 8.
        val size = 16000 * seconds
        val b = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN)
        b.put("RIFF".toByteArray()).putInt(36 + size).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(8000).putInt(16000).putShort(2).putShort(16).put("data".toByteArray()).putInt(size)
        file.parentFile!!.mkdirs()
        file.writeBytes(b.array())
    }

    fun json(file: File): JsonElement = Gson().fromJson(file.readText(), JsonElement::class.java)

    /**
     * Only attached children, that is, the rows currently laid out; a null list gives an empty
     * list.
     */
    fun rows(list: RecyclerView?): List<View> = (0 until (list?.childCount ?: 0)).map { list!!.getChildAt(it) }

    fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /** The texts on screen below [view], in layout order. */
    fun texts(view: View): List<String> = when {
        // Hidden views and everything under them add nothing, and blank texts are skipped.
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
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
        // Frames grow by elapsed ms × sampleRate / 1000 only while playing; 250 ms at 8000 Hz adds
        // 2000 frames. last moves on in every state, so time spent paused is never counted later.
        if (track.playState == AudioTrack.PLAYSTATE_PLAYING) frames += (now - last) * track.sampleRate / 1000.0
        last = now
        // The count never runs ahead of the head position the base shadow reports.
        frames = minOf(frames, super.getPlaybackHeadPosition().toDouble())
        return frames.toInt()
    }

    @Implementation
    override fun play() { getPlaybackHeadPosition(); super.play() }

    @Implementation
    override fun flush() { super.flush(); frames = 0.0 }
}
