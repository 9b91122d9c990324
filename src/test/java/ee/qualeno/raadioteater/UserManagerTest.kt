/*
 * Tests of UserManager's favourites, session renewal and login persistence against Host.api.
 * complete turns a completion callback into a return value by idling until the callback fires, and
 * signIn builds on it to log in and assert the session. count tallies requests by their
 * method-and-path prefix, which the renewal test compares before and after a load.
 */
package ee.qualeno.raadioteater

import ee.qualeno.raadioteater.manager.UserManager
import ee.qualeno.raadioteater.model.Content
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(ProvidersTestRunner::class)
class UserManagerTest {
    companion object {
        const val MARI = "mari@example.ee"
        const val JAAN = "jaan@example.ee"

        @BeforeClass @JvmStatic fun prepare() = Host.prepare()

        /** Runs a UserManager call and waits for its completion handler; the reported success. */
        fun complete(call: (UserManager.OnCompletionHandler) -> Unit): Boolean? {
            var result: Boolean? = null
            call(object : UserManager.OnCompletionHandler {
                override fun onComplete(success: Boolean) { result = success }
            })
            // If the handler never fires, the result stays null.
            Host.idleUntil { result != null }
            return result
        }

        /** Logs in through UserManager against the stand-in and waits until the user data is loaded. */
        fun signIn(email: String) {
            // Any address other than MARI gets the second account's password.
            val password = if (email == MARI) "mari123" else "jaan456"
            assertEquals(true, complete { Host.app.userManager.authenticate(email, password, it) })
            assertTrue(Host.app.userManager.isAuthenticated)
        }

        fun count(request: String) = Host.api.requests().count { it.startsWith(request) }
    }

    @After fun tearDown() = Host.reset()

    @Test
    fun favouriteIsKeyedByRootContentId() {
        signIn(MARI)
        val users = Host.app.userManager
        val episode = Kit.content(3000)
        val sibling = Kit.content(3002)
        val item = Kit.content(4002)
        assertEquals(3001L, episode.id)
        // The episode's own id is 3001, yet the server stores the favourite under 3000. The
        // sibling 3002 shares that root, so it counts as a favourite too.
        assertEquals(true, complete { users.sendFavorite(true, episode, it) })
        assertTrue(3000L in Host.api.favourites(MARI))
        assertFalse(3001L in Host.api.favourites(MARI))
        assertTrue(users.isFavorite(sibling))
        assertFalse(users.isFavorite(item))
        // Content without a root (rootContentId 0) is keyed by its own id
        assertEquals(true, complete { users.sendFavorite(true, item, it) })
        assertTrue(4002L in Host.api.favourites(MARI))
        // Removing the favourite through the sibling removes the shared root key, so the episode
        // is no longer a favourite.
        assertEquals(true, complete { users.sendFavorite(false, sibling, it) })
        assertFalse(3000L in Host.api.favourites(MARI))
        assertFalse(users.isFavorite(episode))
        assertTrue(users.isFavorite(item))
        // An error status from the server is a failure and leaves the local favourites as they were
        Host.api.setDown(true)
        // The finally block brings the server back up even if the assertion fails.
        try { assertEquals(false, complete { users.sendFavorite(false, item, it) }) } finally { Host.api.setDown(false) }
        assertTrue(users.isFavorite(item))
    }

    @Test
    fun renewsAtMostOnceWhenTheAnswerStaysEmpty() {
        // Counts the logins made during one loadData, after an extra second of idling to catch
        // late retries, and requires exactly one completion.
        fun loginsDuringLoad(): Int {
            val logins = count("POST /api/auth/login")
            val completions = mutableListOf<Boolean>()
            Host.app.userManager.loadData(object : UserManager.OnCompletionHandler {
                override fun onComplete(success: Boolean) { completions += success }
            })
            assertTrue(Host.idleUntil { completions.isNotEmpty() })
            Host.idle(1000)
            assertEquals(1, completions.size)
            return count("POST /api/auth/login") - logins
        }
        signIn(MARI)
        // Every new session is rejected at once
        val rejecter = object { @Subscribe fun on(event: UserManager.ChangeEvent) = Host.api.expireSessions() }
        // The current session is expired first, so loading has to renew it.
        Host.api.expireSessions()
        EventBus.getDefault().register(rejecter)
        // Only one renewal login happens even though the renewed session keeps failing.
        assertEquals(1, loginsDuringLoad())
        EventBus.getDefault().unregister(rejecter)
        // The server is down, so the renewal itself fails
        signIn(MARI)
        Host.api.setDown(true)
        try { assertEquals(1, loginsDuringLoad()) } finally { Host.api.setDown(false) }
    }

    @Test
    fun loginSurvivesRestartAndClearForgetsItEvenDuringLogin() {
        signIn(JAAN)
        // A fresh UserManager reads the stored login, including the user's name.
        assertEquals("Jaan Tamm", UserManager(Host.app).name)
        val users = Host.app.userManager
        assertEquals(true, complete { users.loadFinished(it) })
        assertTrue(users.getFinished() != null)
        // The login is left in flight, and clear runs before its answer arrives.
        users.authenticate(JAAN, "jaan456")
        users.clear()
        // After idling, the late login answer has not restored the session or any user data.
        Host.idle(500)
        assertFalse(users.isAuthenticated)
        assertNull(users.getFavorites())
        assertNull(users.getLastWatched())
        assertNull(users.getProgress())
        assertNull(users.getFinished())
        // A new instance finds no login either, so clear also removed the stored state.
        assertFalse(UserManager(Host.app).isAuthenticated)
    }
}
