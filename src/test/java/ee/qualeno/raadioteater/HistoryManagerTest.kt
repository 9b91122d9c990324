/*
 * Exercises HistoryManager without any UI: what update keeps per content and per root, the
 * resumption playlist and last watched item, what a new instance reads back from storage, and how
 * changes reach the server. Unsent changes are kept in history.changes in filesDir. The second
 * test takes the server down to make one send fail, then watches that file until a later update
 * has sent both changes.
 */
package ee.qualeno.raadioteater

import ee.qualeno.raadioteater.manager.HistoryManager
import ee.qualeno.raadioteater.model.Content
import ee.qualeno.raadioteater.model.Progress
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(ProvidersTestRunner::class)
class HistoryManagerTest {
    companion object {
        @BeforeClass @JvmStatic fun prepare() = Host.prepare()
    }

    @After fun tearDown() = Host.reset()

    /**
     * Content with only an id, a text and the root id set; the tests treat items with root 0 as
     * standalone.
     */
    private fun item(id: Long, root: Long) = Content(id, "c$id", null, null, root, null, root, null, null, null, null,
        null, null, null, null, null, null, null, null)

    private fun progress(content: Content, seconds: Int, finished: Boolean = false) =
        Progress(content.id, content.rootContentId!!, seconds, seconds, finished, 0)

    @Test
    fun keepsOneUnfinishedEntryPerRootCutsPlaylistDeletesAndRestores() {
        val history = Host.app.historyManager
        val (done, first, second) = listOf(item(1001, 1000), item(1002, 1000), item(1003, 1000))
        val (solo, other) = listOf(item(4001, 0), item(4002, 0))
        // Order matters: first and second share root 1000, so second's unfinished update replaces
        // first's entry, while the finished 1001 stays.
        history.update(done, progress(done, 100, finished = true))
        history.update(solo, progress(solo, 5))
        history.update(other, progress(other, 6))
        history.update(first, progress(first, 20))
        // The 60-item playlist given with second is kept only up to its first 50 ids.
        history.update(second, progress(second, 40), (1..60L).map { item(it, 0) })
        assertNull(history.getProgress(first))
        assertEquals(40, history.getProgress(second)!!.progress)
        assertTrue(history.getProgress(done)!!.finished)
        assertEquals(listOf(5, 6), listOf(solo, other).map { history.getProgress(it)!!.progress })
        assertEquals(second.id, history.lastWatched!!.id)
        assertEquals((1..50L).toList(), history.resumptionPlaylist.map { it.id })
        // Passing null removes the entry.
        history.update(other, null)
        assertNull(history.getProgress(other))
        // Without a session nothing waits to be sent
        assertFalse(File(Host.app.filesDir, "history.changes").exists())

        // A new instance reads the same progress, last watched item and playlist from storage, and
        // the removal of other persists.
        val restored = HistoryManager(Host.app)
        assertEquals(listOf(100, null, 40, 5, null), listOf(done, first, second, solo, other).map { restored.getProgress(it)?.progress })
        assertEquals(second.id, restored.lastWatched!!.id)
        assertEquals(50, restored.resumptionPlaylist.size)
    }

    @Test
    fun changesReachTheServerInOrderAndAFailedOneIsSentAgain() {
        Kit.login("jaan@example.ee", "jaan456")
        val history = Host.app.historyManager
        val (standalone, episode) = listOf(item(4002, 0), item(3003, 3000))
        val changes = File(Host.app.filesDir, "history.changes")
        val sent = Host.api.requests().size
        Host.api.setDown(true)
        try {
            history.update(standalone, progress(standalone, 12))
            // The first POST is tried while the server is down and fails, so the change is kept in
            // history.changes.
            assertTrue(Host.idleUntil { Host.api.requests().drop(sent).contains("POST /api/v1/progress") })
        } finally {
            Host.api.setDown(false)
        }
        Host.idle(500)
        assertTrue(changes.exists())
        // The next update sends its own change and the failed one again, three POSTs in all, and
        // the file is deleted once nothing is left to send.
        history.update(episode, progress(episode, 34))
        assertTrue(Host.idleUntil(40_000) { !changes.exists() })
        val stored = Host.api.progress("jaan@example.ee").filter { it.contentId == 4002L || it.contentId == 3003L }
        assertEquals(listOf(3003L to 34, 4002L to 12), stored.map { it.contentId to it.progress })
        assertEquals(3000L, stored[0].rootContentId)
        assertEquals(3, Host.api.requests().drop(sent).count { it == "POST /api/v1/progress" })

        // Removing the entry of a logged-in user sends a DELETE for that content id.
        history.update(standalone, null)
        assertTrue(Host.idleUntil { Host.api.progress("jaan@example.ee").none { it.contentId == 4002L } })
        assertTrue(Host.api.requests().drop(sent).contains("DELETE /api/v1/progress/4002"))
    }
}
