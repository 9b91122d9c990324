/*
 * Builds the app's single set of managers and turns player events into history updates and
 * listening statistics. onCreate publishes the instance in shared, builds the preferences and
 * managers, and installs an activity counter that posts DidBecomeActiveEvent when the count leaves
 * zero. Only then does it register with the default EventBus, so the subscriber methods already
 * have the managers. Pause, sync, close and playlist-save events write progress to the history
 * manager, and progress ticks and play events go to the analytics manager.
 */
package ee.qualeno.raadioteater

import android.app.Activity
import android.os.Bundle
import ee.qualeno.raadioteater.manager.AnalyticsManager
import ee.qualeno.raadioteater.manager.AudioManager
import ee.qualeno.raadioteater.manager.DownloadManager
import ee.qualeno.raadioteater.manager.HistoryManager
import ee.qualeno.raadioteater.manager.NetworkManager
import ee.qualeno.raadioteater.manager.UserManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Creates the managers and records playback events in the history and the listening statistics.
 */
class Application : android.app.Application() {

    class DidBecomeActiveEvent

    /**
     * Assigned in onCreate; reading any of these before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var preferences: Preferences
    lateinit var networkManager: NetworkManager
    lateinit var userManager: UserManager
    lateinit var historyManager: HistoryManager
    lateinit var downloadManager: DownloadManager
    lateinit var analyticsManager: AnalyticsManager
    lateinit var audioManager: AudioManager

    /**
     * Number of activities started and not yet stopped. For example, A starts (1), B starts (2)
     * and A stops (1), so moving between them posts nothing.
     */
    private var startedActivities = 0

    override fun onCreate() {
        super.onCreate()
        // Set first, so it already holds this instance while the managers below are built.
        shared = this

        // AnalyticsManager reads the preferences while it is created; the others meet at run time
        preferences = Preferences(this)
        networkManager = NetworkManager(this)
        userManager = UserManager(this)
        historyManager = HistoryManager(this)
        downloadManager = DownloadManager(this)
        analyticsManager = AnalyticsManager(this)
        audioManager = AudioManager(this)

        // The app becomes active when its first activity starts after none was started
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                // The post-increment compares the old value: 0 posts the event and leaves 1, while
                // a second start sees 1 and posts nothing.
                if (startedActivities++ == 0) {
                    EventBus.getDefault().post(DidBecomeActiveEvent())
                }
            }

            override fun onActivityStopped(activity: Activity) {
                startedActivities--
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })

        EventBus.getDefault().register(this)
    }

    // PLAYBACK EVENTS

    @Subscribe
    fun onPause(event: AudioManager.PauseEvent) {
        // A pause without progress leaves the history untouched.
        event.progress?.let { historyManager.update(event.content, it) }
    }

    @Subscribe
    fun onSync(event: AudioManager.SyncEvent) {
        historyManager.update(event.content, event.progress)
    }

    @Subscribe
    fun onClose(event: AudioManager.CloseEvent) {
        historyManager.update(event.content, event.progress)
    }

    @Subscribe
    fun onPlaylistSave(event: AudioManager.PlaylistSaveEvent) {
        event.progress?.let { historyManager.update(event.content, it, event.playlist) }
    }

    @Subscribe
    fun onProgress(event: AudioManager.ProgressEvent) {
        // The service ticks once per second of media time while it plays
        if (audioManager.isPlaying) {
            // Ticks that arrive while nothing is playing are dropped, and each counted tick sends
            // an amount of 1.
            analyticsManager.sendTime(1, userManager.isAuthenticated, event.offline, event.content.id)
        }
    }

    @Subscribe
    fun onPlay(event: AudioManager.PlayEvent) {
        // Counted once per PlayEvent, without the isPlaying check used for ticks.
        analyticsManager.sendCount(1, userManager.isAuthenticated, event.offline, event.content.id)
    }

    companion object {
        lateinit var shared: Application
    }
}
