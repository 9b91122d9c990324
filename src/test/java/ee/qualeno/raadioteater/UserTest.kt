/*
 * Robolectric tests that drive MainActivity and SideActivity through signing in and out,
 * favourites, listening history and session renewal, then check both the screens and what the test
 * API recorded through Host.api. The helpers find the fragment shown in an activity's fragment
 * manager, wait with Host.idleUntil until a fragment, dialog or list row appears, and then look up
 * views inside it. Each test starts its screens itself: it launches MainActivity and switches to
 * the profile tab, or builds a SideActivity from the intent MainActivity started.
 * UserManagerTest's helpers sign a user in or count requests beforehand. Host.prepare runs once
 * for the class and Host.reset after every test.
 */
package ee.qualeno.raadioteater

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import ee.qualeno.raadioteater.UserManagerTest.Companion.JAAN
import ee.qualeno.raadioteater.UserManagerTest.Companion.MARI
import ee.qualeno.raadioteater.UserManagerTest.Companion.complete
import ee.qualeno.raadioteater.UserManagerTest.Companion.count
import ee.qualeno.raadioteater.UserManagerTest.Companion.signIn
import ee.qualeno.raadioteater.fragment.ContentFragment
import ee.qualeno.raadioteater.fragment.FavoritesFragment
import ee.qualeno.raadioteater.fragment.HistoryFragment
import ee.qualeno.raadioteater.fragment.HomeFragment
import ee.qualeno.raadioteater.fragment.LoginFailureFragment
import ee.qualeno.raadioteater.fragment.LoginFormFragment
import ee.qualeno.raadioteater.fragment.LoginHomeFragment
import ee.qualeno.raadioteater.fragment.LoginNoConnectionFragment
import ee.qualeno.raadioteater.fragment.LogoutConfirmFragment
import ee.qualeno.raadioteater.fragment.PlayerFragment
import ee.qualeno.raadioteater.fragment.ProfileFragment
import ee.qualeno.raadioteater.fragment.ProgressConfirmFragment
import ee.qualeno.raadioteater.manager.NetworkManager
import ee.qualeno.raadioteater.model.Progress
import ee.qualeno.raadioteater.util.NavigationFragment
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

/**
 * The h1600dp qualifier gives a 1600dp-tall screen, so RecyclerViews lay out more rows at once;
 * rowNow needs that, because it can only find rows that have views.
 */
@RunWith(ProvidersTestRunner::class)
@Config(qualifiers = "h1600dp")
class UserTest {
    companion object {
        @BeforeClass @JvmStatic fun prepare() = Host.prepare()
    }

    @After fun tearDown() = Host.reset()

    private fun text(id: Int) = Host.app.getString(id)

    /**
     * The first NavigationFragment that is resumed is taken; first throws if there is none, so
     * call this only while such a host is on screen.
     */
    private fun AppCompatActivity.navHost() =
        supportFragmentManager.fragments.first { it is NavigationFragment && it.isResumed } as NavigationFragment

    /**
     * Returns Host.idleUntil's result instead of failing, so the tests wrap it in assertTrue.
     */
    private fun AppCompatActivity.shows(type: Class<*>) = Host.idleUntil { type.isInstance(Host.shown(supportFragmentManager)) }

    /**
     * Dialogs live in the resumed navigation host's child fragment manager, and navHost() is
     * looked up again on each call. After the wait, the dialog is returned only if it has the
     * asked type and its Dialog is showing; otherwise null, which callers meet with !! or
     * assertNotNull.
     */
    private fun AppCompatActivity.dialog(type: Class<*>): DialogFragment? {
        Host.idleUntil { type.isInstance(Host.dialog(navHost().childFragmentManager)) }
        return Host.dialog(navHost().childFragmentManager)?.takeIf { type.isInstance(it) && it.dialog!!.isShowing }
    }

    /**
     * Works with both platform and AppCompat AlertDialogs: the safe cast gives null for an
     * AppCompat dialog, so the elvis branch casts to the AppCompat class. A dialog of neither kind
     * throws ClassCastException there. Host.idle then lets the click's effects run.
     */
    private fun DialogFragment.press(button: Int) {
        (dialog as? AlertDialog)?.getButton(button)?.performClick()
            ?: (dialog as androidx.appcompat.app.AlertDialog).getButton(button).performClick()
        Host.idle()
    }

    /**
     * Searches only the currently shown fragment's view, not the whole activity, so a view of a
     * hidden fragment is never found; null if nothing is shown or the id is absent.
     */
    private fun AppCompatActivity.view(id: Int): View? = Host.shown(supportFragmentManager)?.view?.findViewById(id)

    /**
     * The !! makes the test fail at once if the view is missing from the shown fragment.
     */
    private fun AppCompatActivity.click(id: Int) { view(id)!!.performClick(); Host.idle() }

    /** The list row (a RecyclerView child) showing [text], if it is on screen. */
    private fun AppCompatActivity.rowNow(text: String): View? {
        // Depth-first search for the first TextView whose text equals the wanted string exactly,
        // so a partial match does not count.
        fun View.find(): View? = when {
            this is TextView && this.text.toString() == text -> this
            this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find() }
            else -> null
        }
        // From the matching TextView, walks up the parents to the first view whose parent is a
        // RecyclerView, which is the row's item view. For example, a title TextView inside a row
        // layout inside the list gives that row layout. A match outside any RecyclerView gives
        // null.
        return Host.shown(supportFragmentManager)?.view?.find()
            ?.let { generateSequence(it) { v -> v.parent as? View }.firstOrNull { v -> v.parent is RecyclerView } }
    }

    /**
     * Waits until the row exists, then queries again for the result; null if it never appeared. To
     * check that a row is gone, use rowNow, because this would wait for the row to show up.
     */
    private fun AppCompatActivity.row(text: String): View? { Host.idleUntil { rowNow(text) != null }; return rowNow(text) }

    /**
     * Waits for HomeFragment first so the tab layout is ready; tab index 2 is the one that shows
     * ProfileFragment.
     */
    private fun launchOnProfile(): MainActivity {
        val main = Host.launch().get()
        assertTrue(main.shows(HomeFragment::class.java))
        main.findViewById<TabLayout>(R.id.tablayout).getTabAt(2)!!.select()
        assertTrue(main.shows(ProfileFragment::class.java))
        return main
    }

    /**
     * Takes the next intent that the given activity started for result from its shadow and runs it
     * through a full SideActivity setup; the tests use this instead of letting Robolectric start
     * the activity.
     */
    private fun startedSideActivity(from: AppCompatActivity): SideActivity =
        Robolectric.buildActivity(SideActivity::class.java, shadowOf(from).nextStartedActivityForResult.intent).setup().get()

    private fun AppCompatActivity.nextView(): Intent = shadowOf(this).nextStartedActivity

    /**
     * Fills both fields and clicks without idling, so each caller waits for the outcome it
     * expects.
     */
    private fun SideActivity.login(email: String, password: String) {
        (view(R.id.edittext_email) as EditText).setText(email)
        (view(R.id.edittext_password) as EditText).setText(password)
        view(R.id.button_login)!!.performClick()
    }

    @Test
    fun loginFromProfileChecksFieldsAuthenticatesAndShowsName() {
        val main = launchOnProfile()
        main.click(R.id.button_user)
        val side = startedSideActivity(main)
        assertTrue(side.shows(LoginHomeFragment::class.java))
        side.click(R.id.button_newAccount)
        // The new-account button opens an ACTION_VIEW intent whose URL ends in /register; the
        // forgot-password button below does the same with /register/recover.
        side.nextView().let { assertEquals(Intent.ACTION_VIEW, it.action); assertTrue(it.dataString!!.endsWith("/register")) }
        side.click(R.id.button_login)
        assertTrue(side.shows(LoginFormFragment::class.java))
        side.click(R.id.button_forgotPassword)
        side.nextView().let { assertEquals(Intent.ACTION_VIEW, it.action); assertTrue(it.dataString!!.endsWith("/register/recover")) }

        val logins = count("POST /api/auth/login")
        // A blank email (a single space) animates only the email field, and an empty password then
        // animates the password field.
        side.login(" ", "mari123")
        assertNotNull(side.view(R.id.edittext_email)!!.animation)
        assertNull(side.view(R.id.edittext_password)!!.animation)
        side.login(MARI, "")
        assertNotNull(side.view(R.id.edittext_password)!!.animation)
        assertEquals(logins, count("POST /api/auth/login"))

        side.login(MARI, "mari123")
        // A successful login finishes SideActivity, and the profile in MainActivity then shows the
        // user's name and the logout label.
        assertTrue(Host.idleUntil { side.isFinishing })
        assertEquals("Mari Maasikas", (main.view(R.id.textview_user) as TextView).text.toString())
        assertEquals(text(R.string.profile_action_logout), (main.view(R.id.button_user) as Button).text.toString())
    }

    @Test
    fun loginErrorsShowFailureOrNoConnectionDialog() {
        // The SideActivity is built directly from LoginHomeFragment's intent, without going
        // through MainActivity.
        val side = Robolectric.buildActivity(SideActivity::class.java, LoginHomeFragment.createIntent(Host.app)).setup().get()
        side.click(R.id.button_login)
        assertTrue(side.shows(LoginFormFragment::class.java))
        // A wrong password shows LoginFailureFragment; its positive button leaves the form on
        // screen and the user signed out.
        side.login(MARI, "vale")
        side.dialog(LoginFailureFragment::class.java)!!.press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(side.shows(LoginFormFragment::class.java))
        assertFalse(Host.app.userManager.isAuthenticated)

        val connectivity = Host.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The active network gets an empty NetworkCapabilities instance, so it reports no
        // capabilities at all.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        // A fresh NetworkManager is built after both changes. The finally block puts API_HOST back
        // to Host.api's URL even if the assertion fails.
        System.setProperty("API_HOST", "http://127.0.0.1:9/")
        try {
            Host.app.networkManager = NetworkManager(Host.app)
            side.login(MARI, "mari123")
            assertNotNull(side.dialog(LoginNoConnectionFragment::class.java))
        } finally {
            System.setProperty("API_HOST", Host.api.url())
        }
        // A connection failure shows a dialog but keeps SideActivity open.
        assertFalse(side.isFinishing)
    }

    @Test
    fun logoutAfterConfirmClearsUserAndLists() {
        // Signed in before launch, so all three lists are already loaded when the profile appears.
        signIn(MARI)
        val users = Host.app.userManager
        assertNotNull(users.getFavorites())
        assertNotNull(users.getLastWatched())
        assertNotNull(users.getProgress())
        val main = launchOnProfile()
        assertEquals("Mari Maasikas", (main.view(R.id.textview_user) as TextView).text.toString())
        main.click(R.id.button_user)
        // The negative button keeps the session; only the positive one signs out, sets all three
        // lists to null and empties the name.
        main.dialog(LogoutConfirmFragment::class.java)!!.press(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(users.isAuthenticated)
        main.click(R.id.button_user)
        main.dialog(LogoutConfirmFragment::class.java)!!.press(DialogInterface.BUTTON_POSITIVE)
        assertFalse(users.isAuthenticated)
        assertNull(users.getFavorites())
        assertNull(users.getLastWatched())
        assertNull(users.getProgress())
        assertEquals("", (main.view(R.id.textview_user) as TextView).text.toString())
        assertEquals(text(R.string.profile_action_login), (main.view(R.id.button_user) as Button).text.toString())
    }

    @Test
    fun contentPageFavouriteButtonSendsAndClearsWithToast() {
        signIn(JAAN)
        val main = Host.launch().get()
        assertTrue(main.shows(HomeFragment::class.java))
        // Posting this event on the default EventBus is what opens the content page for item 2000.
        EventBus.getDefault().post(MainActivity.NavigateToContentEvent(Kit.content(2000)))
        assertTrue(main.shows(ContentFragment::class.java))
        // A lambda, so every read looks the button up in the fragment shown at that moment.
        val button = { main.view(R.id.button_favorite) as Button? }
        // Waits for the add label before clicking, since the button's first state depends on the
        // loaded favourites.
        assertTrue(Host.idleUntil { button()?.text == text(R.string.content_action_addFavorite) })
        button()!!.performClick()
        assertTrue(Host.idleUntil { button()?.text == text(R.string.content_action_removeFavorite) })
        // Each click changes both the label and Host.api's stored favourites, and the latest toast
        // text tells which way it went.
        assertTrue(2000L in Host.api.favourites(JAAN))
        assertEquals(text(R.string.content_toast_addFavorite), ShadowToast.getTextOfLatestToast())
        button()!!.performClick()
        assertTrue(Host.idleUntil { button()?.text == text(R.string.content_action_addFavorite) })
        assertFalse(2000L in Host.api.favourites(JAAN))
        assertEquals(text(R.string.content_toast_removeFavorite), ShadowToast.getTextOfLatestToast())

        // Going back before the server answers
        button()!!.performClick()
        // The button is clicked again once the first request has shown, and the page is left at
        // once; the server must still end without 2000, so the removal goes on after
        // ContentFragment is gone.
        assertTrue(Host.idleUntil { button()?.text == text(R.string.content_action_removeFavorite) })
        button()!!.performClick()
        main.onBackPressed()
        assertTrue(main.shows(HomeFragment::class.java))
        assertTrue(Host.idleUntil { 2000L !in Host.api.favourites(JAAN) })
        Host.idle()
    }

    @Test
    fun favouritesListOpensPlaysFetchedEpisodesAndRemoves() {
        signIn(JAAN)
        // complete gives the callback's value, which must be true for the favourite to be stored
        // before the profile is opened.
        assertEquals(true, complete { Host.app.userManager.sendFavorite(true, Kit.content(1000), it) })
        val main = launchOnProfile()
        main.row(text(R.string.profile_action_favorites))!!.performClick()
        assertTrue(main.shows(FavoritesFragment::class.java))
        main.row("Rabaküla lood")!!.performClick()
        assertTrue(main.shows(ContentFragment::class.java))
        // Inside the content page the same title is found again as a list row.
        assertNotNull(main.row("Rabaküla lood"))
        main.onBackPressed()
        assertTrue(main.shows(FavoritesFragment::class.java))

        // Counting before pressing play shows that play fetches series 1000's episodes exactly
        // once, and that the episode then playing belongs to series 1000.
        val fetches = count("GET /api/v2/contentList/getBySeriesId?seriesId=1000")
        main.row("Rabaküla lood")!!.findViewById<View>(R.id.button_playPause).performClick()
        val bar = main.findViewById<View>(R.id.fragment_player_bar)
        assertTrue(Host.idleUntil { bar.visibility == View.VISIBLE })
        assertEquals(fetches + 1, count("GET /api/v2/contentList/getBySeriesId?seriesId=1000"))
        assertEquals(1000L, Host.app.audioManager.currentContent!!.parentContentId)
        assertEquals("Rabaküla lood", bar.findViewById<TextView>(R.id.textview_title).text.toString())

        main.row("Rabaküla lood")!!.findViewById<View>(R.id.button_remove).performClick()
        val empty = main.view(R.id.textview_no_data)!!
        // Removing the only favourite shows the empty placeholder, and the server drops 1000.
        assertTrue(Host.idleUntil { empty.visibility == View.VISIBLE })
        assertFalse(1000L in Host.api.favourites(JAAN))

        // The player screen's button favours the playing episode's series again
        bar.findViewById<View>(R.id.button_expand).performClick()
        val side = Robolectric.buildActivity(SideActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup()
        val player = side.get()
        assertTrue(Host.idleUntil { player.supportFragmentManager.fragments.any { it is PlayerFragment } })
        // The player's toggle favours series 1000 again, the series of the playing episode,
        // although the list had just removed it.
        player.findViewById<View>(R.id.button_toggleFavorite).performClick()
        assertTrue(Host.idleUntil { 1000L in Host.api.favourites(JAAN) })
        Host.idle()
        assertEquals(text(R.string.content_toast_addFavorite), ShadowToast.getTextOfLatestToast())

        // Closing the player before the server answers
        player.findViewById<View>(R.id.button_toggleFavorite).performClick()
        // The activity is torn down right after the second toggle; the server still has to lose
        // 1000 afterwards.
        side.pause().stop().destroy()
        assertTrue(Host.idleUntil { 1000L !in Host.api.favourites(JAAN) })
        Host.idle()
    }

    @Test
    fun removingTheLastFavouriteAndLeavingAtOnceReturnsToProfile() {
        signIn(JAAN)
        // Each of JAAN's existing favourites is removed first, so 1000 is the only one and
        // removing it empties the list.
        Host.api.favourites(JAAN).forEach { id -> complete { Host.app.userManager.sendFavorite(false, Kit.content(id), it) } }
        assertEquals(true, complete { Host.app.userManager.sendFavorite(true, Kit.content(1000), it) })
        val main = launchOnProfile()
        main.row(text(R.string.profile_action_favorites))!!.performClick()
        main.row("Rabaküla lood")!!.findViewById<View>(R.id.button_remove).performClick()
        // Back is pressed at once after the remove, before any idle; the test expects
        // ProfileFragment and the server removal anyway.
        main.onBackPressed()
        assertTrue(main.shows(ProfileFragment::class.java))
        assertTrue(Host.idleUntil { 1000L !in Host.api.favourites(JAAN) })
        Host.idle()
    }

    @Test
    fun historyListShowsProgressOpensResumeAndRemoves() {
        signIn(MARI)
        val episode = Kit.content(2003)
        Host.app.historyManager.update(episode, Progress(2003, 2000, 754, 30, false, 0))
        // Waits until the upload reaches the server before launching, so the history list contains
        // the episode.
        assertTrue(Host.idleUntil { Host.api.progress(MARI).any { it.contentId == 2003L } })
        val main = launchOnProfile()
        main.row(text(R.string.profile_action_resume))!!.performClick()
        assertTrue(main.shows(HistoryFragment::class.java))
        val row = { main.row("Majakavahi saladus")!! }
        // The resume format string holds a %@ placeholder, which the test replaces with the
        // expected time.
        assertEquals(text(R.string.content_format_resume).replace("%@", "12:34"), row().findViewById<TextView>(R.id.textview_progress).text.toString())

        row().performClick()
        assertTrue(main.shows(ContentFragment::class.java))
        // Opening an episode from history asks with ProgressConfirmFragment; here the neutral
        // button closes it.
        main.dialog(ProgressConfirmFragment::class.java)!!.press(DialogInterface.BUTTON_NEUTRAL)
        main.onBackPressed()
        assertTrue(main.shows(HistoryFragment::class.java))

        row().findViewById<View>(R.id.button_remove).performClick()
        // Local progress is asserted null with no idle in between, so the remove button clears it
        // at once; the server entry, stored under root 2000, goes later.
        assertNull(Host.app.historyManager.getProgress(episode))
        assertTrue(Host.idleUntil { Host.api.progress(MARI).none { it.rootContentId == 2000L } })
        assertTrue(Host.idleUntil { main.rowNow("Majakavahi saladus") == null })

        // The continue row's header leads to the same list from another tab
        main.findViewById<TabLayout>(R.id.tablayout).getTabAt(0)!!.select()
        assertTrue(main.shows(HomeFragment::class.java))
        EventBus.getDefault().post(MainActivity.NavigateToPageEvent(MainActivity.NavigateToPageEvent.PAGE_HISTORY))
        assertTrue(main.shows(HistoryFragment::class.java))
    }

    @Test
    fun expiredSessionIsRenewedAndTheCallRetried() {
        signIn(MARI)
        assertEquals(true, complete { Host.app.userManager.sendFavorite(true, Kit.content(4003), it) })
        val main = launchOnProfile()
        val logins = count("POST /api/auth/login")
        // After the sessions are expired, opening favourites still shows the stored item, with
        // exactly one more login POST and the user still signed in, so the app signs in again once
        // and retries the call.
        Host.api.expireSessions()
        main.row(text(R.string.profile_action_favorites))!!.performClick()
        assertNotNull(main.row("Kohver rongis"))
        assertEquals(logins + 1, count("POST /api/auth/login"))
        assertTrue(Host.app.userManager.isAuthenticated)
    }
}
