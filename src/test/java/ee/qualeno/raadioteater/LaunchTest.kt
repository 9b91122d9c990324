/*
 * Checks a first launch with the privacy choice not yet made: three tabs, a hidden player bar
 * while nothing plays, the home fragment shown with its list filled from the network, and the
 * privacy dialog in the activity's fragment manager.
 */
package ee.qualeno.raadioteater

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import ee.qualeno.raadioteater.fragment.HomeFragment
import ee.qualeno.raadioteater.fragment.PrivacyDialogFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(ProvidersTestRunner::class)
class LaunchTest {
    companion object {
        @BeforeClass @JvmStatic fun prepare() = Host.prepare()
    }

    @After fun tearDown() = Host.reset()

    @Test
    fun launchShowsThreeTabsHiddenPlayerBarAndLoadedHome() {
        val activity = Host.launch().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tablayout)
        assertEquals(3, tabs.tabCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.fragment_player_bar).visibility)
        // The home fragment and its list both load asynchronously, so each is polled before it is
        // read.
        assertTrue(Host.idleUntil { Host.shown(activity.supportFragmentManager) is HomeFragment })
        val home = Host.shown(activity.supportFragmentManager) as HomeFragment
        val list = home.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        assertTrue(Host.idleUntil { (list.adapter?.itemCount ?: 0) > 0 })
        assertTrue(Host.dialog(activity.supportFragmentManager) is PrivacyDialogFragment)
    }
}
