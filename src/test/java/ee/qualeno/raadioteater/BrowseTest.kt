/*
 * Robolectric UI tests of MainActivity browsing: the privacy dialog, the home list and its
 * pull-to-refresh, the error layout with retry, and the view-all path into a category. Each test
 * launches the activity through Host, waits with Host.idleUntil until views reach a state, and
 * reads the Host.api request log to see which endpoints were called. reach swaps the API host
 * system properties and rebuilds NetworkManager. homeList and headers read the home RecyclerView's
 * rows. The tall screen qualifier lets the RecyclerView lay out more home rows as children at
 * once, and the row checks read those children.
 */
package ee.qualeno.raadioteater

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.gemius.sdk.Config
import ee.qualeno.raadioteater.fragment.CategoryFragment
import ee.qualeno.raadioteater.fragment.HomeFragment
import ee.qualeno.raadioteater.manager.NetworkManager
import ee.qualeno.raadioteater.manager.UserManager
import ee.qualeno.raadioteater.model.Progress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config as RobolectricConfig
import org.robolectric.shadows.ShadowToast

@RunWith(ProvidersTestRunner::class)
@RobolectricConfig(qualifiers = "w411dp-h2000dp")
class BrowseTest {
    companion object {
        @BeforeClass @JvmStatic fun prepare() = Host.prepare()
    }

    @After fun tearDown() = Host.reset()

    @Test
    fun privacyDialogStaysUntilOkWhichStoresConsentAndTurnsTrackingOn() {
        // Starts without consent, so the dialog is showing and user tracking is off.
        val activity = Host.launch().get()
        val dialog = Host.dialog(activity.supportFragmentManager)!!.dialog as AlertDialog
        assertFalse(Config.isUserTrackingEnabled())
        val link = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        // The first click on the positive button opens the privacy link as an ACTION_VIEW intent.
        link.performClick()
        val intent = shadowOf(Host.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(activity.getString(R.string.privacy_link), intent.dataString)
        // After this call, the second click cannot find an activity for the intent. It shows the
        // error toast instead, and the dialog stays open without storing consent.
        shadowOf(Host.app).checkActivities(true)
        link.performClick()
        assertEquals(activity.getString(R.string.error_opening_privacy_link), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        assertFalse(Host.app.preferences.privacyDialogCompleted)

        // Only the neutral button completes the dialog: it stores consent, turns tracking on, and
        // dismisses the dialog.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        Host.idle()
        assertNull(Host.dialog(activity.supportFragmentManager))
        assertTrue(Host.app.preferences.privacyDialogCompleted)
        assertTrue(Config.isUserTrackingEnabled())
        // A new activity built after consent shows no dialog, because privacyDialogCompleted has
        // been stored.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Host.idle()
        assertNull(Host.dialog(again.supportFragmentManager))
    }

    @Test
    fun homeLoadsUserDataThenSectionsWithContinueRowAndPullRefreshReloads() {
        val app = Host.app
        val episode = app.networkManager.loadPageByContentIdentifier(1002).execute().body()!!.data.mainContent
        // Adds a history entry so the home list gets a continue row. The 01:35 expected in that
        // row equals the 95 seconds passed here.
        app.historyManager.update(episode, Progress(1002, 1000, 95, 10, false, 0))
        var loggedIn = false
        // Waits for the login to finish before taking the mark, so the requests after the mark
        // come only from the home load.
        app.userManager.authenticate("mari@example.ee", "mari123", object : UserManager.OnCompletionHandler {
            override fun onComplete(success: Boolean) { loggedIn = success }
        })
        assertTrue(Host.idleUntil { loggedIn })
        val mark = Host.api.requests().size

        val main = Host.launch()
        val activity = main.get()
        val list = homeList(activity)
        assertTrue(Host.idleUntil { headers(list).size == 5 })
        assertEquals(listOf("Jätka kuulamist", "Sarjad", "Kuuldemängud", "Järjejutud", "Ööülikool"), headers(list))
        val requests = Host.api.requests().drop(mark)
        val user = requests.indexOfFirst { it.contains("getFrontPageData") }
        // The user data request must appear, and the category request must come after it. Passing
        // the request list as the message shows the whole log on failure.
        assertTrue(requests.toString(), user >= 0 && requests.drop(user).any { it.contains("getByUrl?url=raadioteater&") })

        // Row 0 lists a title followed by category names, row 1 is the continue item with its
        // progress, and row 2 holds three items in its own RecyclerView.
        val rows = (0 until list.childCount).map { Kit.texts(list.getChildAt(it)) }
        assertEquals(listOf("Vana veski hääl", "Järjejutud", "Kuuldemängud", "Ööülikool", "Luuleruum"), rows[0])
        assertEquals(listOf("Jätka kuulamist", "Rabaküla lood", "2. osa", "Jätka 01:35"), rows[1])
        assertEquals(3, list.getChildAt(2).findViewById<RecyclerView>(R.id.recyclerview_data).childCount)
        assertTrue(rows[3].toString(), rows[3].containsAll(listOf("Kuuldemängud", "Vaata kõiki", "Sadamalinna kroonika")))

        val swiper = Host.shown(activity.supportFragmentManager)!!.requireView().findViewById<SwipeRefreshLayout>(R.id.swiper)
        val refresh = Host.api.requests().size
        // Starts a refresh the way a swipe would end, by calling the listener stored in
        // SwipeRefreshLayout's private mListener field.
        fun pull() {
            swiper.isRefreshing = true
            (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
                .get(swiper) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        }
        pull()
        // The refresh counts as finished when the fragment clears isRefreshing, and it must have
        // requested both the user data and the category.
        assertTrue(Host.idleUntil { !swiper.isRefreshing })
        val reload = Host.api.requests().drop(refresh)
        assertTrue(reload.toString(), reload.any { it.contains("getFrontPageData") } && reload.any { it.contains("getByUrl?url=raadioteater&") })
        assertEquals(5, headers(list).size)

        // Leaving the app during a refresh: nothing loads while stopped, and the refresh starts again on return
        pull()
        val stopped = Host.api.requests().size
        main.pause().stop()
        Host.idle(500)
        // No category request may go out while the activity is stopped.
        assertFalse(Host.api.requests().drop(stopped).any { it.contains("getByUrl?url=raadioteater&") })
        main.restart().resume()
        // After returning, the refresh finishes and all five sections are back.
        assertTrue(Host.idleUntil { list.isShown && !swiper.isRefreshing && headers(list).size == 5 })
    }

    @Test
    fun unreachableApiShowsErrorLayoutAndRetryRecovers() {
        try {
            // Points both hosts at a local port expected to refuse connections, so the home load
            // fails and shows the error layout.
            reach("http://127.0.0.1:9/")
            val activity = Host.launch().get()
            val list = homeList(activity)
            val home = Host.shown(activity.supportFragmentManager)!!.requireView()
            val error = home.findViewById<View>(R.id.layout_error)
            assertTrue(Host.idleUntil { error.isShown })
            assertFalse(list.isShown)
            // Restores the real address before retrying, so the retry can load the sections and
            // hide the error layout.
            reach(Host.api.url())
            home.findViewById<View>(R.id.button_retry).performClick()
            assertTrue(Host.idleUntil { list.isShown && headers(list).isNotEmpty() })
            assertFalse(error.isShown)
        } finally {
            // Runs even when an assertion fails, so later tests use Host.api again.
            System.setProperty("API_HOST", Host.api.url())
            System.setProperty("GRIFFIN_HOST", Host.api.url())
        }
    }

    @Test
    fun viewAllOpensCategoryWithOneRowPerItemAndBackReturnsHome() {
        val activity = Host.launch().get()
        val list = homeList(activity)
        assertTrue(Host.idleUntil { headers(list).contains("Kuuldemängud") })
        val mark = Host.api.requests().size
        // Taking the API down makes the category request fail, so the category screen shows its
        // retry button first.
        Host.api.setDown(true)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.textview_title).text == "Kuuldemängud" }
            .findViewById<View>(R.id.button_viewAll).performClick()

        val fm = activity.supportFragmentManager
        val retry = { (Host.shown(fm) as? CategoryFragment)?.view?.findViewById<View>(R.id.button_retry) }
        // The finally block brings the API back up even if the wait times out, so a failure here
        // does not affect later tests.
        try { assertTrue(Host.idleUntil { retry()?.isShown == true }) } finally { Host.api.setDown(false) }
        retry()!!.performClick()
        var rows = listOf<String>()
        // The rows are read inside the wait so that the last read is the one asserted. More than
        // one row means items loaded beyond the title.
        assertTrue(Host.idleUntil {
            rows = (Host.shown(fm) as? CategoryFragment)?.view?.findViewById<RecyclerView>(R.id.recyclerview)?.let { Kit.texts(it) }.orEmpty()
            rows.size > 1
        })
        // Shows the category title followed by one row per item.
        assertEquals(listOf("Kuuldemängud", "Sadamalinna kroonika", "Vana veski hääl", "Kohver rongis", "Meri ja majakas"), rows)
        assertTrue(Host.api.requests().drop(mark).any { it.startsWith("GET /api/v2/category/getByUrl?url=kuuldemangud&") })
        // Back removes the category screen, and HomeFragment must be shown again.
        Host.shown(fm)!!.requireView().findViewById<View>(R.id.button_back).performClick()
        assertTrue(Host.idleUntil { Host.shown(fm) is HomeFragment })
    }

    /**
     * Both hosts are set before NetworkManager is rebuilt, so the app uses a manager created after
     * the change.
     */
    private fun reach(url: String) {
        System.setProperty("API_HOST", url)
        System.setProperty("GRIFFIN_HOST", url)
        Host.app.networkManager = NetworkManager(Host.app)
    }

    /**
     * Waits until HomeFragment is shown, because its view and list exist only after that.
     */
    private fun homeList(activity: MainActivity): RecyclerView {
        assertTrue(Host.idleUntil { Host.shown(activity.supportFragmentManager) is HomeFragment })
        return Host.shown(activity.supportFragmentManager)!!.requireView().findViewById(R.id.recyclerview)
    }

    /** Visible section titles of the home list, top to bottom. */
    private fun headers(list: RecyclerView) = (0 until list.childCount)
        .mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.textview_title).takeIf { t -> t.isShown }?.text?.toString() }
}
