/*
 * Robolectric UI tests of the search tab on a 411×2000 dp screen. searchTab launches MainActivity,
 * selects tab 1 and waits for the HOME texts. searched wraps a user action, waits for a new search
 * request plus a results header with rows, and returns that request URL-decoded so its JSON phrase
 * and category fields can be matched as text. Taps on the field's icons are sent through touch,
 * and nested tag rows are scrolled before button looks up a child by its text.
 */
package ee.qualeno.raadioteater

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import ee.qualeno.raadioteater.fragment.ContentFragment
import ee.qualeno.raadioteater.fragment.HomeFragment
import ee.qualeno.raadioteater.fragment.SearchFragment
import ee.qualeno.raadioteater.util.NavigationFragment
import java.net.URLDecoder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(ProvidersTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class SearchTest {
    companion object {
        @BeforeClass @JvmStatic fun prepare() = Host.prepare()

        /**
         * These are the texts of the search home list in on-screen order, used to detect that the
         * tab is back in its home state.
         */
        val HOME = listOf("Kategooriad", "Järjejutud", "Kuuldemängud", "Ööülikool", "Luuleruum",
            "Teemad", "Eesti klassika", "Maailma klassika", "Krimi", "Kaasaegne", "Soovitused")
    }

    private lateinit var activity: MainActivity

    @After fun tearDown() = Host.reset()

    @Test
    fun searchHomeTypedQueryClearIconLeftIconAndResultOpensContent() {
        val search = searchTab()
        val list = search.findViewById<RecyclerView>(R.id.recyclerview)
        val edit = search.findViewById<EditText>(R.id.edittext_search)
        // The nested row inside the sixth child of the list shows three items.
        assertEquals(3, list.getChildAt(5).findViewById<RecyclerView>(R.id.recyclerview_data).childCount)

        edit.setText("majakas")
        // Pressing the keyboard search action sends the typed text as the phrase.
        assertTrue(searched(list) { edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH) }.contains("\"phrase\":\"majakas\""))
        assertEquals(listOf("Tulemused", "Majakavahi saladus", "Meri ja majakas"), Kit.texts(list))

        // This is half the right-hand drawable's width, so the x offsets below land on an icon's
        // centre; the same offset is used for the left icon.
        val icon = edit.compoundDrawables[2].bounds.width() / 2f
        // Touching the right icon clears the field and brings the home list back.
        touch(edit, edit.width - edit.paddingRight - icon)
        assertEquals("", edit.text.toString())
        assertEquals(HOME, Kit.texts(list))

        edit.setText("tuisk")
        // Touching the left icon while text is present runs the search as well.
        searched(list) { touch(edit, edit.paddingLeft + icon) }
        assertEquals(listOf("Tulemused", "Tuisk"), Kit.texts(list))
        // The request count before the click is kept so that only requests made by opening the
        // result are checked.
        val mark = Host.api.requests().size
        list.getChildAt(1).performClick()
        assertTrue(Host.idleUntil { Host.shown(activity.supportFragmentManager) is ContentFragment })
        // Opening the result loads its content page with id 3000.
        assertTrue(Host.idleUntil { Host.api.requests().drop(mark).any { it.contains("getContentPageData?contentId=3000&") } })
    }

    @Test
    fun categoryAndTopicTagsAndTheirExactTitlesSearchByCategoryIdOtherTextByPhrase() {
        val search = searchTab()
        val list = search.findViewById<RecyclerView>(R.id.recyclerview)
        val edit = search.findViewById<EditText>(R.id.edittext_search)
        // Each tag title is paired with the category id that tapping it must send.
        val ids = listOf("Järjejutud" to 4466, "Kuuldemängud" to 4467, "Ööülikool" to 4480, "Luuleruum" to 4483,
            "Eesti klassika" to 5005, "Maailma klassika" to 5008, "Krimi" to 5002, "Kaasaegne" to 5014)
        // Row 1 holds the first four tags and row 3 the other four. Each tag index is scrolled
        // into view first because button only sees attached children.
        for ((position, tags) in listOf(1 to ids.take(4), 3 to ids.drop(4))) {
            for ((index, tag) in tags.withIndex()) {
                val row = list.getChildAt(position).findViewById<RecyclerView>(R.id.recyclerview_data)
                row.scrollToPosition(index)
                Host.idle(50)
                val options = searched(list) { button(row, tag.first).performClick() }
                // A tag sends an empty phrase plus its category and puts its title in the field;
                // the right icon then resets the tab to home before the next tag.
                assertTrue(options, options.contains("\"phrase\":\"\",\"category\":\"${tag.second}\""))
                assertEquals(tag.first, edit.text.toString())
                touch(edit, edit.width - edit.paddingRight - edit.compoundDrawables[2].bounds.width() / 2f)
                assertTrue(Host.idleUntil { Kit.texts(list).firstOrNull() == "Kategooriad" })
            }
        }
        // Typing a tag's exact title also searches by category with an empty phrase, while other
        // text is sent as the phrase with category 4139.
        for ((typed, options) in listOf("Krimi" to "\"phrase\":\"\",\"category\":\"5002\"",
                "kohver" to "\"phrase\":\"kohver\",\"category\":\"4139\"")) {
            edit.setText(typed)
            val sent = searched(list) { edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
            assertTrue(sent, sent.contains(options))
        }
    }

    @Test
    fun homeFeaturedTagOpensSearchTabWithThatQueryAndItsResults() {
        activity = launch()
        val fm = activity.supportFragmentManager
        // The test waits until the home list has rows before it touches the featured tags.
        assertTrue(Host.idleUntil { (Host.shown(fm) as? HomeFragment)?.view?.findViewById<RecyclerView>(R.id.recyclerview)?.childCount ?: 0 > 0 })
        val tags = Host.shown(fm)!!.requireView().findViewById<RecyclerView>(R.id.recyclerview_tags)
        tags.scrollToPosition(3)
        Host.idle(50)
        // The search fragment is the primary navigation child of the container tagged "f1". It is
        // reached directly because it is not the shown fragment yet.
        val search = (fm.findFragmentByTag("f1") as NavigationFragment).childFragmentManager.primaryNavigationFragment!!.requireView()
        val list = search.findViewById<RecyclerView>(R.id.recyclerview)
        // The featured tag switches to tab 1, fills the field with its title and searches by its
        // category.
        assertTrue(searched(list) { button(tags, "Luuleruum").performClick() }.contains("\"category\":\"4483\""))
        assertEquals(1, activity.findViewById<TabLayout>(R.id.tablayout).selectedTabPosition)
        assertTrue(Host.shown(fm) is SearchFragment)
        assertEquals("Luuleruum", search.findViewById<EditText>(R.id.edittext_search).text.toString())
        assertEquals(listOf("Tulemused", "Lumehelbe laul", "Tuisk", "Sula"), Kit.texts(list))
    }

    private fun launch(): MainActivity = Host.launch().get()

    /** Opens the search tab and waits for its home list. */
    private fun searchTab(): View {
        activity = launch()
        activity.findViewById<TabLayout>(R.id.tablayout).getTabAt(1)!!.select()
        assertTrue(Host.idleUntil { Host.shown(activity.supportFragmentManager) is SearchFragment })
        val search = Host.shown(activity.supportFragmentManager)!!.requireView()
        assertTrue(Host.idleUntil { Kit.texts(search.findViewById(R.id.recyclerview)) == HOME })
        return search
    }

    /** Runs [action], waits for the search request it sends and for results on screen; returns the request decoded. */
    private fun searched(list: RecyclerView, action: () -> Unit): String {
        val before = searches().size
        action()
        // A new request alone is not enough: the first text must be the results header and at
        // least one result row must be shown besides it.
        assertTrue(Host.idleUntil { searches().size > before && Kit.texts(list).firstOrNull() == "Tulemused" && list.childCount > 1 })
        return searches().last()
    }

    /**
     * Decoding turns the query back into plain JSON, so quotes and field names compare literally.
     */
    private fun searches() = Host.api.requests().filter { it.contains("/api/search/getVodContents") }.map { URLDecoder.decode(it, "UTF-8") }

    private fun button(row: RecyclerView, text: String) =
        (0 until row.childCount).map { row.getChildAt(it) as TextView }.first { it.text == text }

    private fun touch(view: View, x: Float) {
        // An ACTION_UP at half height is enough for the field to react, as the assertions after
        // each touch show; the 50 ms idle lets the resulting UI change run.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, view.height / 2f, 0))
        Host.idle(50)
    }
}
