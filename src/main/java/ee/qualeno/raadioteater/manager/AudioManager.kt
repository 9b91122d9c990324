/*
 * Wraps a bound AudioService behind reference-counted connect and disconnect calls, and forwards
 * playback commands and state reads to it. Binding starts on the first connect and ends when the
 * count drops back to zero, and connection changes are announced on the default EventBus. Until
 * the service is attached, every command does nothing and every getter returns a fixed default.
 */
package ee.qualeno.raadioteater.manager

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

import ee.qualeno.raadioteater.model.Content
import ee.qualeno.raadioteater.model.Progress
import ee.qualeno.raadioteater.service.AudioService

import org.greenrobot.eventbus.EventBus

class AudioManager (val context : Context) {

    //region Event classes

    class PlayEvent (val content : Content, val offline : Boolean)

    class RateEvent (val rate : Float)

    class PauseEvent (val content : Content, val progress: Progress?, val offline : Boolean)

    class SyncEvent (val content : Content, val progress: Progress)

    class ProgressEvent (val content : Content, val position : Long, val offline : Boolean)

    class CloseEvent (val content : Content, val progress: Progress)

    class ConnectedEvent ()

    class DisconnectedEvent ()

    class ChangeEvent ()

    class StartEvent ()

    class StopEvent ()

    class PlaylistSaveEvent (val content : Content, val progress: Progress?, val playlist: List<Content>)

    //endregion

    private var refCount: Int = 0
    /**
     * Set by onServiceConnected; null before binding completes and after disconnect or service
     * loss.
     */
    private var service : AudioService? = null

    //region Public property accessors

    val position : Long
        get() { return if (service != null) { service!!.position } else { 0 } }

    /**
     * Returns -1 when unbound, while position returns 0.
     */
    val duration : Long
        get() { return if (service != null) { service!!.duration } else { -1 } }

    val isConnected : Boolean
        get() { return service != null }

    val isOffline : Boolean
        get() { return if (service != null) { service!!.isOffline } else { false } }

    val isPlaying : Boolean
        get() { return if (service != null) { service!!.isPlaying } else { false } }

    val currentProgress : Progress?
        get() { return if (service != null) { service!!.currentProgress } else { null } }

    val currentContent : Content?
        get() { return if (service != null) { service!!.currentContent } else { null } }

    val nextContent : Content?
        get() { return if (service != null) { service!!.nextContent } else { null } }

    /**
     * Reads 1 when unbound; a value set while unbound is discarded and is not applied later.
     */
    var rate : Float
        get() { return if (service != null) { service!!.rate } else { 1f } }
        set(value) { if (service != null) { service!!.rate = value } }

    //endregion

    //region Service connection

    private val connection = object : ServiceConnection {

        // The binder must be AudioService.LocalBinder, or the cast throws.
        override fun onServiceConnected(className: ComponentName, binder : IBinder) {
            // Attach to service instance
            service = (binder as AudioService.LocalBinder).service

            // Send status event
            EventBus.getDefault().post(ConnectedEvent())
        }

        override fun onServiceDisconnected(className: ComponentName) {
            // Reset service instance
            service = null

            // Send status event
            EventBus.getDefault().post(DisconnectedEvent())
        }

    }

    /**
     * Only the call that raises the count to 1 binds; later calls just count, so each connect
     * needs a matching disconnect.
     */
    fun connect() {
        // Increment reference count
        refCount++

        if (refCount == 1) {
            val intent = Intent(context, AudioService::class.java)
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        }
    }

    /**
     * Unbinds when the last user disconnects. Android does not call onServiceDisconnected for an
     * explicit unbind, so service is cleared here and no DisconnectedEvent is posted.
     */
    fun disconnect() {
        // Decrement reference count
        refCount--

        if (refCount == 0) {
            context.unbindService(connection)
            service = null
        }
    }
    //endregion

    //region Public interface

    fun play(content : Content, playlist : List<Content> = listOf(), position : Long = 0) { service?.play(content, playlist, position) }

    /**
     * Like play, each command goes through ?. and does nothing while not connected.
     */
    fun resume() { service?.resume() }

    fun pause() { service?.pause() }

    fun stop() { service?.stop() }

    fun nextTrack() { service?.nextTrack() }

    fun previousTrack() { service?.previousTrack() }

    fun seekTo(timeOffset : Long) { service?.seekTo(timeOffset) }

    //endregion

}
