/*
 * Robolectric test of the analytics queue. It feeds play counts and listening seconds to
 * AnalyticsManager, reads the queue file the manager writes, and compares that file with what
 * Host.api records as statistics. The test checks merging into the last item, the point at which
 * the queue is stored, which items are dropped after submission, and restoring the queue in a new
 * manager.
 */
package ee.qualeno.raadioteater

import ee.qualeno.raadioteater.manager.AnalyticsManager
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLog

@RunWith(ProvidersTestRunner::class)
class AnalyticsManagerTest {
    companion object {
        @BeforeClass @JvmStatic fun prepare() = Host.prepare()
    }

    @After fun tearDown() = Host.reset()

    /** contentId, seconds, playCount, auth, offline of each stored item. */
    private fun stored(file: File) = Kit.json(file).asJsonArray.map { it.asJsonObject }.map {
        listOf(it["contentId"].asLong, it["seconds"].asLong, it["playCount"].asLong, it["auth"].asBoolean, it["offline"].asBoolean)
    }

    @Test
    fun mergesIntoLastItemStoresAtTenSecondsDropsOnlyWhatWasSubmittedAndRestores() {
        val analytics = Host.app.analyticsManager
        val file = File(Host.app.filesDir, "analytics.queue")
        val before = Host.api.statistics().size
        // The call arguments are value, auth, offline and content ID. The count and the 4 seconds
        // for 9901 with the same flags merge into one item (4 s, 1 play), and the auth change on
        // the next call starts a second item.
        analytics.sendCount(1, false, true, 9901)
        analytics.sendTime(4, false, true, 9901)
        analytics.sendTime(3, true, true, 9901)
        // So far 4 + 3 = 7 seconds have been recorded and nothing is on disk. The next 3 seconds
        // bring the total to 10, and all three items appear in the file.
        assertFalse(file.exists())
        analytics.sendTime(3, true, false, 9902)
        assertEquals(listOf(listOf(9901L, 4L, 1L, false, true), listOf(9901L, 3L, 0L, true, true), listOf(9902L, 3L, 0L, true, false)), stored(file))

        // Listening goes on while the submission is on its way: the stand-in answers only after it
        val tag = AnalyticsManager::class.java.name
        // The 5 seconds for 9902 are added while the three items are being submitted, and they
        // must not be lost when the submitted items are removed.
        synchronized(Host.api) {
            assertTrue(Host.idleUntil(10_000) { ShadowLog.getLogsForTag(tag).any { it.msg == "Submitting data for 3 items" } })
            analytics.sendTime(5, true, false, 9902)
        }
        // After the submission only one item remains: 9902 with 5 seconds. The 3 seconds that were
        // sent are gone, while the 5 seconds added later are kept.
        assertTrue(Host.idleUntil { stored(file).size == 1 })
        assertEquals(listOf(listOf(9902L, 5L, 0L, true, false)), stored(file))
        // Filters the statistics to this test's content IDs and to entries added after the
        // starting mark, so entries recorded earlier in the shared API do not count.
        val sent = Host.api.statistics().drop(before).filter { it["contentId"].asLong in 9901L..9902L }.map { listOf(it["contentId"].asLong, it["seconds"].asLong, it["playCount"].asLong) }
        assertEquals(listOf(listOf(9901L, 4L, 1L), listOf(9901L, 3L, 0L), listOf(9902L, 3L, 0L)), sent)

        // A new AnalyticsManager picks up the stored queue: the 10 new seconds merge into the
        // restored 5, giving 15.
        AnalyticsManager(Host.app).sendTime(10, true, false, 9902)
        assertEquals(listOf(listOf(9902L, 15L, 0L, true, false)), stored(file))
    }
}
