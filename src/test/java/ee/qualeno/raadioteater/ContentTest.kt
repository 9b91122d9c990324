/*
 * Drives the app through Robolectric as a user would to check the content page: the requests it
 * sends, its analytics event, season tabs, episode rows with listening progress and download
 * marks, related items, the error layout, the resume dialog and the info screens. Screen holds the
 * steps shared with PlaybackTest. launch starts AudioService and MainActivity and waits for the
 * home list. open taps a home section item and waits until the page's ContentAdapter holds
 * content, and row scrolls a RecyclerView until the holder exists. Each test writes history and
 * downloaded files before launch, so the page finds them when it first loads.
 */
package ee.qualeno.raadioteater

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.gemius.sdk.audience.BaseEvent
import ee.qualeno.raadioteater.adapter.ContentAdapter
import ee.qualeno.raadioteater.adapter.HomeAdapter
import ee.qualeno.raadioteater.fragment.ContentFragment
import ee.qualeno.raadioteater.fragment.InfoFragment
import ee.qualeno.raadioteater.fragment.ProgressConfirmFragment
import ee.qualeno.raadioteater.model.Content
import ee.qualeno.raadioteater.model.Progress
import ee.qualeno.raadioteater.service.AudioService
import ee.qualeno.raadioteater.util.NavigationFragment
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** Steps a user takes on the home and content pages, shared by ContentTest and PlaybackTest. */
internal object Screen {
    /** The content, made AVAILABLE offline: a silent WAV of [seconds] at its download path. */
    fun download(id: Long, seconds: Int) =
        Kit.content(id).also { Kit.wav(Host.app.downloadManager.getFile(Kit.url(it)), seconds) }

    /**
     * Keeps the bound service together with the activity controller, so tests can both read
     * playback state and drive lifecycle steps such as pause, restart and resume on the same
     * MainActivity.
     */
    class Started(val service: AudioService, val main: ActivityController<MainActivity>) {
        val activity: MainActivity get() = main.get()
    }

    /** Starts AudioService and MainActivity with the privacy choice already made; waits for the home list. */
    fun launch(): Started {
        // Set before the activity is built, so no privacy dialog covers the home screen;
        // LaunchTest, which does not set it, expects the PrivacyDialogFragment.
        Host.app.preferences.privacyDialogCompleted = true
        // The service is created first so that MainActivity's bindService reaches the binder that
        // Host.startAudioService registered.
        val started = Started(Host.startAudioService().get(), Robolectric.buildActivity(MainActivity::class.java).setup())
        // If the home adapter is still empty after idleUntil's default 10 seconds, the test fails
        // here instead of going on with a half-loaded screen.
        assertTrue(Host.idleUntil { (list(started.activity)?.adapter?.itemCount ?: 0) > 0 })
        return started
    }

    /** Taps the player bar's expand button: the player screen starts over MainActivity. */
    fun expand(app: Started): ActivityController<SideActivity> {
        app.activity.findViewById<View>(R.id.button_expand).performClick()
        // MainActivity is paused before the player activity is set up and stopped after it, the
        // order the system uses when one activity covers another.
        app.main.pause()
        return next(app.activity, SideActivity::class.java).also { app.main.stop() }
    }

    /**
     * The resumed NavigationFragment is the current tab's host; first throws if none is resumed.
     * Its child manager holds dialogs such as ProgressConfirmFragment.
     */
    fun navHost(activity: MainActivity) = activity.supportFragmentManager.fragments.first { it is NavigationFragment && it.isResumed }

    /**
     * Null while nothing is shown or the shown fragment has no view yet, which lets callers poll
     * it inside idleUntil.
     */
    fun list(activity: MainActivity): RecyclerView? = Host.shown(activity.supportFragmentManager)?.view?.findViewById(R.id.recyclerview)

    /**
     * Null when the shown page is not a ContentFragment, for example after going back to home.
     */
    fun page(activity: MainActivity) = Host.shown(activity.supportFragmentManager) as? ContentFragment

    /** The laid-out row at [position], scrolled into view. */
    fun row(list: RecyclerView, position: Int): View {
        // RecyclerView only creates holders near the visible range, so the list is scrolled and
        // the looper advanced until the holder at position exists; if it never appears, the !!
        // below throws.
        list.scrollToPosition(position)
        Host.idleUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps item [index] of the home section with this header and waits for the content page to load. */
    fun open(activity: MainActivity, header: String, index: Int = 0): ContentFragment {
        // Sections arrive from the network after launch, so the header is waited for before its
        // position is looked up.
        assertTrue(Host.idleUntil { (list(activity)?.adapter as? HomeAdapter)?.sections?.any { it.header == header } == true })
        val home = list(activity)!!
        // The header's index in sections is used as the adapter position of that section's row.
        val section = row(home, (home.adapter as HomeAdapter).sections.indexOfFirst { it.header == header })
        // Each section row holds its own horizontal recyclerview_data; index picks the item inside
        // it.
        row(section.findViewById(R.id.recyclerview_data), index).performClick()
        // The page counts as loaded only once its view exists and its ContentAdapter has content,
        // that is, after the page data request has answered.
        assertTrue(Host.idleUntil { page(activity)?.let { it.view != null && (it.binding.recyclerview.adapter as? ContentAdapter)?.content != null } == true })
        return page(activity)!!
    }

    /**
     * Gives the resource id the ImageView's drawable was created from, so icons can be compared
     * with R.drawable ids.
     */
    fun icon(view: View, id: Int) = shadowOf(view.findViewById<ImageView>(id).drawable).createdFromResId

    /** The activity the app started from [activity], created as the system would. */
    fun <T : Activity> next(activity: Activity, type: Class<T>): ActivityController<T> =
        Robolectric.buildActivity(type, shadowOf(activity).nextStartedActivityForResult.intent).setup()

    /**
     * Looks only at requests logged after index since and matches by prefix of method and path.
     * Callers end the request with & so that, for example, contentId=1000 does not also match
     * contentId=10001.
     */
    fun asked(since: Int, request: String) = Host.api.requests().drop(since).any { it.startsWith("GET $request") }
}

/**
 * RealTimeAudioTrack makes the playback position advance with the looper clock, so positions read
 * during a test grow gradually.
 */
@RunWith(ProvidersTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp", shadows = [RealTimeAudioTrack::class])
class ContentTest {
    companion object {
        @BeforeClass @JvmStatic fun prepare() = Host.prepare()
    }

    @After fun tearDown() = Host.reset()

    /**
     * Writes history straight through historyManager before any screen exists; rootContentId!!
     * requires content that has a root.
     */
    private fun progress(content: Content, seconds: Int, finished: Boolean) =
        Host.app.historyManager.update(content, Progress(content.id, content.rootContentId!!, seconds, 40, finished, 0))

    @Test
    fun contentPageShowsSeasonTabsEpisodeRowsAndRelated() {
        // 1001 gets finished progress, 1002 stops at 42 seconds and 1003 gets a file. The season
        // rows below show these as Kuulatud, Jätka 00:42 and a checkmark.
        progress(Kit.content(1001), 300, true)
        progress(Kit.content(1002), 42, false)
        Screen.download(1003, 1)
        // Request and event counts are taken before launch, so only what opening the page causes
        // is checked.
        val since = Host.api.requests().size
        val sent = BaseEvent.getSentEvents().size
        val page = Screen.launch().let { Screen.open(it.activity, "Sarjad") }
        assertTrue(Screen.asked(since, "/api/v2/vodContent/getContentPageData?contentId=1000&"))
        assertTrue(Screen.asked(since, "/api/v2/contentList/getBySeriesId?seriesId=1000&"))
        // single fails unless opening the page sent exactly one analytics event; its category
        // parameter is compared as one comma-joined string.
        assertEquals("Järjejutud,Eesti klassika", BaseEvent.getSentEvents().drop(sent).single().extraParameters["category"])

        val list = page.binding.recyclerview
        // Row 0 is the page heading, row 2 the season tab strip and rows from 3 on the episodes;
        // the tabs list the newest season first.
        assertEquals("Rabaküla lood", Kit.text(Screen.row(list, 0), R.id.textview_title))
        val tags = Screen.row(list, 2).findViewById<RecyclerView>(R.id.recyclerview_data)
        assertEquals(listOf("2. hooaeg", "1. hooaeg"), (0..1).map { Kit.text(Screen.row(tags, it), R.id.button_action) })
        assertEquals(listOf("1. osa", "2. osa"), (3..4).map { Kit.text(Screen.row(list, it), R.id.textview_title) })

        // Choosing the second tab swaps the episode rows. The list then has 7 rows: three episodes
        // at positions 3 to 5 and the related section at 6.
        Screen.row(tags, 1).findViewById<View>(R.id.button_action).performClick()
        Host.idle()
        assertEquals(7, list.adapter!!.itemCount)
        val rows = (3..5).map { Screen.row(list, it) }
        assertEquals(listOf("1. osa", "2. osa", "3. osa"), rows.map { Kit.text(it, R.id.textview_title) })
        // 1003 has no history, so its progress text is empty, while its download icon is a
        // checkmark because its file exists.
        assertEquals(listOf("Kuulatud", "Jätka 00:42", ""), rows.map { Kit.text(it, R.id.textview_progress) })
        assertEquals(listOf(R.drawable.ic_download, R.drawable.ic_download, R.drawable.ic_checkmark), rows.map { Screen.icon(it, R.id.button_download) })

        val related = Screen.row(list, 6)
        assertEquals("Sarnased", Kit.text(related, R.id.textview_title))
        assertEquals(2, related.findViewById<RecyclerView>(R.id.recyclerview_data).adapter!!.itemCount)
    }

    @Test
    fun contentPageShowsErrorLayoutWhenServerAnswersWithAnError() {
        val app = Screen.launch()
        val content = Kit.content(4001)
        // While down, the server answers requests with errors; the finally brings it back even if
        // the assert fails, so later tests are not affected.
        Host.api.setDown(true)
        try {
            // Opens the page by posting the event MainActivity listens for, without going through
            // the home list.
            EventBus.getDefault().post(MainActivity.NavigateToContentEvent(content))
            assertTrue(Host.idleUntil { Screen.page(app.activity)?.view?.findViewById<View>(R.id.layout_error)?.isShown == true })
        } finally {
            Host.api.setDown(false)
        }
    }

    @Test
    fun resumeDialogResumesStartsOverOrCancels() {
        // Episode 2003 has a 10-second file and 5 unfinished seconds, so it appears under Jätka
        // kuulamist and opening it asks whether to resume.
        progress(Screen.download(2003, 10), 5, false)
        val app = Screen.launch()
        // The dialog lives in the tab host's child manager and comes and goes, so it is looked up
        // afresh on each call.
        fun confirm() = Screen.navHost(app.activity).childFragmentManager.fragments.filterIsInstance<ProgressConfirmFragment>()
        // Each choice reopens the page from home, waits for the dialog, checks its title, taps the
        // button and checks that the dialog is gone; the test goes back between choices for this
        // reason.
        fun choose(button: Int) {
            Screen.open(app.activity, "Jätka kuulamist")
            assertTrue(Host.idleUntil { confirm().isNotEmpty() })
            val dialog = confirm().single().dialog as AlertDialog
            assertEquals("Jätka kuulamist", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
            dialog.getButton(button).performClick()
            Host.idle()
            assertTrue(confirm().isEmpty())
        }

        // The neutral button cancels: nothing is loaded into the service and the player bar stays
        // hidden.
        choose(DialogInterface.BUTTON_NEUTRAL)
        assertNull(app.service.currentContent)
        assertEquals(View.GONE, app.activity.findViewById<View>(R.id.fragment_player_bar).visibility)

        app.activity.onBackPressed()
        // The positive button resumes at 5 seconds, so the position is at least 5000 ms at once
        // and then grows past it while playing.
        choose(DialogInterface.BUTTON_POSITIVE)
        assertEquals(2003L, app.service.currentContent?.id)
        assertTrue(app.service.position >= 5000)
        assertTrue(Host.idleUntil { app.service.isPlaying && app.service.position > 5000 })
        assertEquals(View.VISIBLE, app.activity.findViewById<View>(R.id.fragment_player_bar).visibility)

        app.activity.onBackPressed()
        // The negative button starts the same content over, so the position is back below 5000 ms.
        choose(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(2003L, app.service.currentContent?.id)
        assertTrue(app.service.position < 5000)
    }

    @Test
    fun infoButtonsOpenInfoWithHeadingEpisodeLineAndDescription() {
        Screen.download(1004, 10)
        val app = Screen.launch()
        val list = Screen.open(app.activity, "Sarjad").binding.recyclerview
        // Taps the info button inside [button], sets up the SideActivity the app started, and
        // reads the title, subtitle and description of its single InfoFragment. It then dismisses
        // the screen and checks that the activity finishes.
        fun info(from: Activity, button: View): List<String> {
            button.findViewById<View>(R.id.button_info).performClick()
            val side = Screen.next(from, SideActivity::class.java).get()
            val view = (side.supportFragmentManager.fragments.single() as InfoFragment).requireView()
            val texts = listOf(R.id.textview_title, R.id.textview_subtitle, R.id.textview_description).map { Kit.text(view, it).trim() }
            view.findViewById<View>(R.id.button_dismiss).performClick()
            assertTrue(side.isFinishing)
            return texts
        }
        // From the page's row 1 the title is empty and the series name is the subtitle; from the
        // player the series name is the title and the episode the subtitle.
        assertEquals(listOf("", "Rabaküla lood", "Külarahva elu raba serval.\n\nLoeb Tiit Kask."), info(app.activity, Screen.row(list, 1)))

        // Row 3 is the first episode of the tab shown by default; 1004 was downloaded above, so it
        // can play from its file.
        Screen.row(list, 3).findViewById<View>(R.id.button_playPause).performClick()
        assertTrue(Host.idleUntil { app.service.isPlaying })
        val player = Screen.expand(app).get()
        assertEquals(listOf("Rabaküla lood", "1. osa", "Tallu tuleb võõras."), info(player, player.findViewById(R.id.fragment_content_main)))
    }
}
