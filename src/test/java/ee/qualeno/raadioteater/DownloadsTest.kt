/*
 * Checks the app's DownloadManager against Android's system DownloadManager as Robolectric shadows
 * it. The first test goes from the download button on an episode row through the profile tab's
 * downloads list to offline playback and removal. The second calls the manager directly to check
 * status changes, the order of available items, file naming and what a new instance keeps.
 * hostFinishes does the system's part: it writes a WAV where each matching request asked for it
 * and sets the request's final status, and idling the looper lets the app see the change.
 */
package ee.qualeno.raadioteater

import android.content.Context
import android.os.Environment
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import ee.qualeno.raadioteater.extension.getSha1
import ee.qualeno.raadioteater.fragment.ContentFragment
import ee.qualeno.raadioteater.fragment.DownloadsFragment
import ee.qualeno.raadioteater.fragment.ProfileFragment
import ee.qualeno.raadioteater.manager.DownloadManager
import ee.qualeno.raadioteater.manager.DownloadManager.Status
import ee.qualeno.raadioteater.model.Content
import ee.qualeno.raadioteater.model.Media
import ee.qualeno.raadioteater.model.MediaSource
import java.io.File
import org.greenrobot.eventbus.EventBus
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
import android.app.DownloadManager as SystemDownloads

@RunWith(ProvidersTestRunner::class)
@Config(shadows = [RealTimeAudioTrack::class], qualifiers = "w411dp-h1600dp")
class DownloadsTest {
    companion object {
        @BeforeClass @JvmStatic fun prepare() = Host.prepare()
    }

    @After fun tearDown() = Host.reset()

    /** The host's part of a download: the file where the request asked for it, and the final status. */
    private fun hostFinishes(url: String, status: Int = SystemDownloads.STATUS_SUCCESSFUL) {
        // A Query with no filter returns every enqueued download; the shadow keeps each Request,
        // so its URI and destination can be read back.
        val system = Host.app.getSystemService(Context.DOWNLOAD_SERVICE) as SystemDownloads
        system.query(SystemDownloads.Query()).use { cursor ->
            while (cursor.moveToNext()) {
                val request = shadowOf(shadowOf(system).getRequest(cursor.getLong(cursor.getColumnIndex(SystemDownloads.COLUMN_ID))))
                // Every request whose URI equals url is finished, not only the first one found.
                if (request.uri.toString() != url) continue
                // A file is written only on success; a failed download leaves nothing at its
                // destination.
                if (status == SystemDownloads.STATUS_SUCCESSFUL) Kit.wav(File(request.destination.path!!), 30)
                request.status = status
            }
        }
    }

    /**
     * Content built from the given values without the API, with one media whose URL contains the
     * id, so Kit.url gives each item a different URL.
     */
    private fun item(id: Long, root: Long, season: Int? = null, episode: Int? = null, start: Long? = null) = Content(
        id, "c$id", null, listOf(Media(MediaSource("//media.example/audio/$id.m4a", null))), root, null, root,
        null, null, null, null, start, season, null, episode, null, null, null, null)

    @Test
    fun downloadFromEpisodeRowThenListPlayOfflineAndRemove() {
        // Kit.login returns only once the user's progress has loaded.
        Kit.login("jaan@example.ee", "jaan456")
        val activity = Host.launch().get()
        val fm = activity.supportFragmentManager
        val content = Kit.content(1004)
        val url = Kit.url(content)
        EventBus.getDefault().post(MainActivity.NavigateToContentEvent(content))
        // Re-read on every call, because the rows are rebound as the download state changes; it
        // returns the first laid-out row that has a download button.
        fun row() = Kit.rows((Host.shown(fm) as? ContentFragment)?.view?.findViewById(R.id.recyclerview))
            .firstOrNull { it.findViewById<View>(R.id.button_download) != null }
        assertTrue(Host.idleUntil { row() != null })
        row()!!.findViewById<View>(R.id.button_download).performClick()
        // While downloading, the row shows its progress bar and hides the button with INVISIBLE,
        // so the button keeps its space.
        assertTrue(Host.idleUntil { row()!!.findViewById<View>(R.id.progressbar).visibility == View.VISIBLE })
        assertEquals(View.INVISIBLE, row()!!.findViewById<View>(R.id.button_download).visibility)

        // Once the system reports success, the toast is shown, the row switches back to its button
        // and the status becomes AVAILABLE.
        hostFinishes(url)
        assertTrue(Host.idleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.content_toast_addDownload) })
        assertTrue(Host.idleUntil { row()!!.findViewById<View>(R.id.progressbar).visibility == View.GONE })
        assertEquals(View.VISIBLE, row()!!.findViewById<View>(R.id.button_download).visibility)
        assertEquals(Status.AVAILABLE, Host.app.downloadManager.getStatus(url))

        // Tab 2 is the profile; its first row opens the downloads list, which then holds one item
        // for the single downloaded episode.
        activity.findViewById<TabLayout>(R.id.tablayout).getTabAt(2)!!.select()
        fun list(): RecyclerView? = Host.shown(fm)?.view?.findViewById(R.id.recyclerview)
        assertTrue(Host.idleUntil { Host.shown(fm) is ProfileFragment && (list()?.childCount ?: 0) > 0 })
        list()!!.getChildAt(0).performClick()
        assertTrue(Host.idleUntil { Host.shown(fm) is DownloadsFragment && (list()?.childCount ?: 0) == 1 })
        val downloaded = list()!!.getChildAt(0)
        assertEquals(content.rootContent!!.heading, Kit.text(downloaded, R.id.textview_title))
        // The description is the episode format string with %@ replaced by the episode number, 1
        // here.
        assertEquals(activity.getString(R.string.downloads_format_episode).replace("%@", "1"), Kit.text(downloaded, R.id.textview_description))

        // Tapping the downloaded item plays it from the local file, so audioManager reports
        // offline playback.
        downloaded.performClick()
        assertTrue(Host.idleUntil { Host.app.audioManager.isPlaying && Host.app.audioManager.position > 0 })
        assertTrue(Host.app.audioManager.isOffline)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fragment_player_bar).visibility)

        // Removing deletes the file, shows the no-data text once the list is empty and toasts the
        // removal.
        list()!!.getChildAt(0).findViewById<View>(R.id.button_remove).performClick()
        assertTrue(Host.idleUntil { Host.shown(fm)!!.requireView().findViewById<View>(R.id.textview_no_data).visibility == View.VISIBLE })
        assertFalse(Host.app.downloadManager.getFile(url).exists())
        assertEquals(activity.getString(R.string.content_toast_removeDownload), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun groupsByRootInOrderRenamesOnlySuccessAndDropsRogueItemsOnStart() {
        val manager = Host.app.downloadManager
        // Six items added out of order: 4001 with root 0, three episodes of root 1000 with season
        // and episode numbers, and two items of root 2000 with start values 30 and 10.
        val items = listOf(item(4001, 0), item(1004, 1000, 2, 1), item(2003, 2000, start = 30), item(1002, 1000, 1, 2),
            item(2001, 2000, start = 10), item(1001, 1000, 1, 1))
        val urls = items.associate { it.id to Kit.url(it) }
        items.forEach { manager.add(urls[it.id]!!, it) }
        // add only enqueues: every URL is DOWNLOADING and no item is available yet.
        assertTrue(urls.values.all { manager.getStatus(it) == Status.DOWNLOADING })
        assertTrue(manager.getAvailableItems().isEmpty())
        // One download done while the others, the last one added among them, are still running
        hostFinishes(urls[2001]!!)
        assertTrue(Host.idleUntil { manager.getStatus(urls[2001]!!) == Status.AVAILABLE })
        assertEquals(Status.DOWNLOADING, manager.getStatus(urls[1001]!!))

        // The remaining five finish, 4001 with STATUS_FAILED; the longer timeout gives the manager
        // time to notice all of them.
        urls.filterKeys { it != 2001L }.forEach { (id, url) -> hostFinishes(url, if (id == 4001L) SystemDownloads.STATUS_FAILED else SystemDownloads.STATUS_SUCCESSFUL) }
        assertTrue(Host.idleUntil(20_000) { urls.values.none { manager.getStatus(it) == Status.DOWNLOADING } })
        // A failed download becomes UNAVAILABLE and is left out of the available items.
        assertEquals(Status.UNAVAILABLE, manager.getStatus(urls[4001]!!))
        // Root 2000's items come before root 1000's. Within a root they sort by start, 10 before
        // 30, or by season and then episode, (1,1), (1,2), (2,1), not by the order they were
        // added.
        assertEquals(listOf(2001L, 2003L, 1001L, 1002L, 1004L), manager.getAvailableItems().map { it.id })
        // A finished file is named by the SHA-1 of its URL inside the app's external podcasts
        // directory, and no .download file remains beside it.
        val podcasts = File(Host.app.getExternalFilesDir(Environment.DIRECTORY_PODCASTS), urls[1001]!!.getSha1())
        assertEquals(podcasts, manager.getFile(urls[1001]!!))
        assertFalse(File(podcasts.path + ".download").exists())

        // Started again with one file gone and one download still queued
        val queued = item(3001, 3000, episode = 1)
        // Enqueued but not finished before the new instance is created.
        manager.add(Kit.url(queued), queued)
        manager.getFile(urls[2003]!!).delete()
        // A new DownloadManager reads download.items from filesDir, as on a fresh app start.
        val restarted = DownloadManager(Host.app)
        val stored = Kit.json(File(Host.app.filesDir, "download.items")).asJsonArray.map { it.asJsonObject["key"].asString }
        // The stored keys put the queued URL first and then the available ones; 2003, whose file
        // was deleted, and the failed 4001 are dropped.
        assertEquals(listOf(Kit.url(queued), urls[2001], urls[1001], urls[1002], urls[1004]), stored)
        // The new instance still tracks the queued download and makes it available once the system
        // finishes it.
        assertEquals(Status.DOWNLOADING, restarted.getStatus(Kit.url(queued)))
        hostFinishes(Kit.url(queued))
        assertTrue(Host.idleUntil { restarted.getStatus(Kit.url(queued)) == Status.AVAILABLE })
    }
}
