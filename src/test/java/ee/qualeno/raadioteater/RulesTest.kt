/*
 * Unit checks of the rules in ContentPaginator, PlaylistBuilder, the Content and RootContent
 * accessors, and the time and hash helpers, run under ProvidersTestRunner. Each test builds bare
 * Content objects through c(), which sets only the fields named in the call. photo() builds photos
 * whose URLs are "u" plus the type, so a returned URL shows which type won. Host.prepare runs once
 * for the class and Host.reset runs after every test, so tests share no state.
 */
package ee.qualeno.raadioteater

import ee.qualeno.raadioteater.extension.getSha1
import ee.qualeno.raadioteater.extension.hoursMinutesAndSeconds
import ee.qualeno.raadioteater.extension.minutesAndSeconds
import ee.qualeno.raadioteater.extension.monthAndYear
import ee.qualeno.raadioteater.model.Content
import ee.qualeno.raadioteater.model.Photo
import ee.qualeno.raadioteater.model.PhotoType
import ee.qualeno.raadioteater.model.RootContent
import ee.qualeno.raadioteater.util.ContentPaginator
import ee.qualeno.raadioteater.util.ContentPaginator.Group
import ee.qualeno.raadioteater.util.PlaylistBuilder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(ProvidersTestRunner::class)
class RulesTest {
    companion object {
        @BeforeClass @JvmStatic fun prepare() = Host.prepare()
    }

    @After fun tearDown() = Host.reset()

    /**
     * The heading is "h" plus the id, root fills two constructor slots, and every field not named
     * here stays null.
     */
    private fun c(id: Long, season: Int? = null, episode: Int? = null, start: Long? = null, root: Long? = null,
                  lead: String? = null, body: String? = null, photos: List<Photo>? = null, vertical: List<Photo>? = null,
                  rootContent: RootContent? = null) =
        Content(id, "h$id", null, null, root, null, root, photos, vertical, lead, body, start, season, null, episode,
            rootContent, null, null, null)

    /**
     * Each type key maps to a PhotoType whose URL is "u" plus the key, e.g. photo("8") holds "8"
     * with URL "u8".
     */
    private fun photo(vararg types: String) = Photo(types.associateWith { PhotoType("u$it") }.toMutableMap())

    private fun ids(list: List<Content>) = list.map { it.id }

    /**
     * Keys come out in paginator order, each paired with its page's ids, so one assertion checks
     * both page order and item order.
     */
    private fun pages(p: ContentPaginator) = p.keys.map { it to ids(p.data(it)) }

    // mid-month, so the month is the same in every time zone
    private fun day(year: Int, month: Int) = java.time.LocalDateTime.of(year, month, 15, 12, 0).toEpochSecond(java.time.ZoneOffset.UTC)

    @Test
    fun paginatorGroupsListsSeasonsAndMonths() {
        val app = Host.app
        // Ascending LIST sorts by episode with the null episode first: ids 1 (episode 3), 2 (none)
        // and 3 (episode 1) give 2, 3, 1, and the descending flag gives 1, 3, 2.
        val list = listOf(c(1, episode = 3), c(2), c(3, episode = 1))
        assertEquals(listOf("" to listOf(2L, 3L, 1L)), pages(ContentPaginator(app, list, Group.LIST)))
        assertEquals(listOf("" to listOf(1L, 3L, 2L)), pages(ContentPaginator(app, list, Group.LIST, true)))
        // An empty input falls back to a list with a single "" key even when SEASONAL is asked
        // for.
        val empty = ContentPaginator(app, emptyList(), Group.SEASONAL)
        assertTrue(empty.isList && empty.keys == listOf("") && empty.all.isEmpty())

        // The triples are id, season and episode. Pages run from the highest season down. Id 4 is
        // in season 0, so it appears in no page and not in all, which stays in season-then-episode
        // order.
        val seasons = listOf(c(1, 1, 2), c(2, 2, 1), c(3, 1, 1), c(4, 0, 5), c(5, 2, 2))
        val seasonal = ContentPaginator(app, seasons, Group.SEASONAL)
        assertEquals(listOf("2. hooaeg" to listOf(2L, 5L), "1. hooaeg" to listOf(3L, 1L)), pages(seasonal))
        assertEquals(listOf(3L, 1L, 2L, 5L), ids(seasonal.all))
        // Descending reverses the episodes inside each season but keeps the season page order and
        // the all list unchanged.
        val seasonalDown = ContentPaginator(app, seasons, Group.SEASONAL, true)
        assertEquals(listOf("2. hooaeg" to listOf(5L, 2L), "1. hooaeg" to listOf(1L, 3L)), pages(seasonalDown))
        assertEquals(listOf(3L, 1L, 2L, 5L), ids(seasonalDown.all))
        // A list that holds only season 0 items counts as empty.
        assertTrue(ContentPaginator(app, listOf(c(9, 0, 1)), Group.SEASONAL).isEmpty)

        val months = listOf(c(1, start = day(2023, 12) + 60), c(2, start = day(2024, 1)), c(3, start = day(2023, 12)),
            c(4, start = day(2023, 11)))
        // Id 1 is 60 seconds after id 3 in the same month, so descending puts it first, while all
        // still runs from oldest to newest.
        val chrono = ContentPaginator(app, months, Group.CHRONOLOGICAL, true)
        // newest month first, across the turn of the year
        assertEquals(listOf("01.2024" to listOf(2L), "12.2023" to listOf(1L, 3L), "11.2023" to listOf(4L)), pages(chrono))
        assertEquals(listOf(4L, 3L, 1L, 2L), ids(chrono.all))
    }

    @Test
    fun playlistAddsRelatedNeighboursOrFirstRelated() {
        val app = Host.app
        // The LIST paginator sorts these to 11, 12, and both share root 10 with the current item
        // 12.
        val episodes = ContentPaginator(app, listOf(c(12, episode = 2, root = 10), c(11, episode = 1, root = 10)), Group.LIST)
        val current = c(12, episode = 2, root = 10)
        val related = listOf(c(20), c(10), c(30))
        // The related entry 10, which is the current item's root, is replaced by the episode list,
        // so its neighbours 20 and 30 stay before and after the episodes.
        assertEquals(listOf(20L, 11L, 12L, 30L), ids(PlaylistBuilder(current).episodes(episodes).related(related).build()))
        // With 10 first in related, nothing comes before the episodes and 30 follows them.
        assertEquals(listOf(11L, 12L, 30L), ids(PlaylistBuilder(current).episodes(episodes).related(related.drop(1)).build()))
        // When no related item matches the root, only the first related item, 20, is appended
        // after the episodes.
        assertEquals(listOf(11L, 12L, 20L), ids(PlaylistBuilder(current).episodes(episodes).related(listOf(c(20), c(30))).build()))
        assertEquals(listOf(12L), ids(PlaylistBuilder(current).related(emptyList()).build()))
        assertEquals(listOf(12L), ids(PlaylistBuilder(current).episodes(ContentPaginator(app, emptyList(), Group.LIST)).build()))
        // The current item appears once even when related lists it again.
        assertEquals(listOf(12L, 30L), ids(PlaylistBuilder(c(12)).related(listOf(c(12), c(30))).build()))
        // Here episode(true) yields the current item's id both with an episode list and without
        // one.
        assertEquals(12L, PlaylistBuilder(current).episodes(episodes).episode(true).id)
        assertEquals(5L, PlaylistBuilder(c(5)).episode(true).id)
    }

    @Test
    fun contentGroupsTextsAndPhotos() {
        fun root(type: Int?, order: Int? = null, lead: String? = null, body: String? = null, photos: List<Photo>? = null) =
            RootContent(type, order, "R", lead, body, photos)
        // Root type 2 groups by season, 5 as a list and 1 by time, and an item with no root falls
        // back to chronological.
        assertEquals(Group.SEASONAL, c(1, rootContent = root(2)).group)
        assertEquals(Group.LIST, c(1, rootContent = root(5)).group)
        assertEquals(Group.CHRONOLOGICAL, c(1, rootContent = root(1)).group)
        assertEquals(Group.CHRONOLOGICAL, c(1).group)
        // Only a root order of 1 makes the item descending; order 2, a null order and no root do
        // not.
        assertTrue(c(1, rootContent = root(1, 1)).isDescending)
        assertTrue(!c(1, rootContent = root(1, 2)).isDescending && !c(1, rootContent = root(1)).isDescending && !c(1).isDescending)

        // Lead and body are joined with a newline, empty parts are dropped, and nothing left gives
        // null; RootContent follows the same rule.
        assertEquals("a\nb", c(1, lead = "a", body = "b").leadAndBody)
        assertEquals("b", c(1, lead = "", body = "b").leadAndBody)
        assertEquals("a", c(1, lead = "a").leadAndBody)
        assertNull(c(1, lead = "", body = "").leadAndBody)
        assertEquals("a\nb", root(1, lead = "a", body = "b").leadAndBody)
        assertNull(root(1, lead = "").leadAndBody)
        // The paragraph markup is stripped and the line-break tag becomes a newline.
        assertEquals("x\ny", c(1, lead = "<p>x<br />y</p>").leading)

        // The first type in the preference list that the photo holds wins: 17 is absent and 34 is
        // present, so the answer is "u34", not "u8".
        assertEquals("u34", photo("8", "34").getPhoto(listOf("17", "34", "6", "8")))
        assertNull(photo("99").getPhoto(listOf("17")))
        // The item's own photos carry types 2, 17 and 68, and its root's photos carry 6.
        val item = c(1, photos = listOf(photo("2", "17", "68")), rootContent = root(1, photos = listOf(photo("6"))))
        assertEquals("u2", item.largeSquareImage)
        assertEquals("u68", item.notificationSquareImage)
        // Here mainImage gives the root's "u6" rather than the item's "u17"; without the root
        // photo it falls back to "u17".
        assertEquals("u6", item.mainImage)
        assertEquals("u17", c(1, photos = listOf(photo("17"))).mainImage)
        // Vertical photos are not used for the notification square image.
        assertNull(c(1, vertical = listOf(photo("68"))).notificationSquareImage)
    }

    @Test
    fun timeFormats() {
        // 3725.6 rounds to 3726 seconds, which is 1 h 2 min 6 s. Below an hour the hours field is
        // left out, and 59.5 rounds up to a full minute.
        assertEquals("01:02:06", String.hoursMinutesAndSeconds(3725.6f))
        assertEquals("00:59", String.hoursMinutesAndSeconds(59.4f))
        assertEquals("01:00", String.hoursMinutesAndSeconds(59.5f))
        // Minutes are not wrapped into hours, so 3725 seconds is 62 min 5 s.
        assertEquals("62:05", String.minutesAndSeconds(3725f))
        assertEquals("02.2024", String.monthAndYear(1706986800))
        // The digest comes out as lowercase hex.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", "abc".getSha1())
    }
}
