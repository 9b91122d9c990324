/*
 * Hosts three tabs (home, search and profile), each backed by a NavigationFragment page in a
 * ViewPager2 with swiping turned off. Selecting a tab drives the visible page, and reselecting it
 * pops that tab to its root. The activity builds a MediaController for AudioService on create and
 * releases it on destroy. Between onStart and onStop it takes EventBus events that show or hide
 * the player bar or switch tabs to open content, a search query or the history page. Events can
 * also come back from other activities through finish and onActivityResult, and pendingEvent holds
 * them until onStart registers the activity.
 */
package ee.qualeno.raadioteater

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayout
import com.google.common.util.concurrent.ListenableFuture
import ee.qualeno.raadioteater.databinding.ActivityMainBinding
import ee.qualeno.raadioteater.extension.handlePrivacyDialogVisibility
import ee.qualeno.raadioteater.fragment.ContentFragment
import ee.qualeno.raadioteater.fragment.SearchFragment
import ee.qualeno.raadioteater.manager.AudioManager
import ee.qualeno.raadioteater.model.Content
import ee.qualeno.raadioteater.model.Progress
import ee.qualeno.raadioteater.service.AudioService
import ee.qualeno.raadioteater.util.NavigationFragment
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import java.io.Serializable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    /**
     * Holds an event returned by another activity while this one is not registered with EventBus;
     * onStart posts it once and clears it.
     */
    private var pendingEvent: Any? = null
    /**
     * Kept so onDestroy can release the controller, or cancel it if it is still connecting.
     */
    private var controllerFuture: ListenableFuture<MediaController>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Prepare and set content view
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        // Connect with service
        val token = SessionToken(applicationContext, ComponentName(applicationContext, AudioService::class.java))
        // buildAsync returns at once; the connection to AudioService's media session completes
        // later and is not awaited here.
        controllerFuture = MediaController.Builder(applicationContext, token).buildAsync()

        // Prepare tab listener
        binding.tablayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> tab.setIcon(R.drawable.ic_home_active)
                    1 -> tab.setIcon(R.drawable.ic_search_active)
                    2 -> tab.setIcon(R.drawable.ic_profile_active)
                }
                // Switches the page without animation; swiping is disabled below, so the page only
                // changes when a tab is selected.
                binding.viewpager.setCurrentItem(tab.position, false)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> tab.setIcon(R.drawable.ic_home_inactive)
                    1 -> tab.setIcon(R.drawable.ic_search_inactive)
                    2 -> tab.setIcon(R.drawable.ic_profile_inactive)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                when (tab.position) {
                    // FragmentStateAdapter tags its fragments "f" plus the item id, which defaults
                    // to the position, so "f0" is the home page; popping to the graph's root with
                    // inclusive false keeps the root itself on the stack.
                    0 -> (supportFragmentManager.findFragmentByTag("f0") as NavigationFragment).navController
                        .popBackStack(R.id.HomeFragment, false)

                    1 -> (supportFragmentManager.findFragmentByTag("f1") as NavigationFragment).navController
                        .popBackStack(R.id.SearchFragment, false)

                    2 -> (supportFragmentManager.findFragmentByTag("f2") as NavigationFragment).navController
                        .popBackStack(R.id.ProfileFragment, false)
                }
            }
        })

        // Set view pager
        binding.viewpager.adapter = ViewPagerAdapter(this)
        // With three pages, a limit of 3 keeps every page created, so the "f0" to "f2" lookups in
        // this class find their fragments whichever tab is shown.
        binding.viewpager.offscreenPageLimit = 3
        binding.viewpager.isUserInputEnabled = false

        // Hide the player bar
        binding.fragmentPlayerBar.visibility = View.GONE

        // Restore instance state
        if (savedInstanceState != null) {
            // Runs after the listener and adapter are set, so selecting the saved tab also
            // switches the page and icons; a missing key reads as 0, the home tab.
            binding.tablayout.selectTab(binding.tablayout.getTabAt(savedInstanceState.getInt(STATE_SELECTED_TAB)))
        }
    }

    override fun onResume() {
        super.onResume()

        // Handle the privacy dialog
        supportFragmentManager.handlePrivacyDialogVisibility()
    }

    override fun onStart() {
        super.onStart()

        // Listen to events
        EventBus.getDefault().register(this)

        // Connect with the audio manager
        Application.shared.audioManager.connect()

        // Handle pending event if any
        pendingEvent?.let { event ->
            pendingEvent = null
            EventBus.getDefault().post(event)
        }

        // Handle connection events
        if (Application.shared.audioManager.isConnected) {
            onConnected(AudioManager.ConnectedEvent())
        }
    }

    override fun onStop() {

        // Disconnect from the audio manager
        Application.shared.audioManager.disconnect()

        // Stop listening to events
        EventBus.getDefault().unregister(this)

        // Call the super method
        super.onStop()
    }

    override fun onDestroy() {

        // Release connection
        controllerFuture?.let {
            // releaseFuture cancels the connection if it is still pending, or releases the built
            // controller.
            MediaController.releaseFuture(it)
        }

        // Call the super method
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back first goes up within the selected tab's own navigation stack; the default handling
        // runs only when that stack is already at its root.
        val fragment = supportFragmentManager.findFragmentByTag("f${binding.tablayout.selectedTabPosition}") as NavigationFragment
        if (!fragment.navController.navigateUp()) {
            super.onBackPressed()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Check the result code
        if (resultCode == RESULT_EVENT && data != null) {

            // Get event extra
            val event = data.getSerializableExtra(EXTRA_EVENT)
            if (event != null) {
                // The event is consumed here and super is skipped. It is posted at once when onStart
                // has already registered this activity; otherwise onStart posts it.
                if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().post(event) else pendingEvent = event
                return
            }
        }

        // Call the super method
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Save instance state
        outState.putInt(STATE_SELECTED_TAB, binding.tablayout.selectedTabPosition)
    }

    override fun attachBaseContext(newBase: Context) {
        // Wrapping the base context lets ViewPump intercept the views this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    // EVENTS

    @Subscribe
    fun onStarted(event: AudioManager.StartEvent) {
        binding.fragmentPlayerBar.visibility = View.VISIBLE
    }

    @Subscribe
    fun onStopped(event: AudioManager.StopEvent) {
        binding.fragmentPlayerBar.visibility = View.GONE
    }

    @Subscribe
    fun onConnected(event: AudioManager.ConnectedEvent) {
        // Shows the bar only when the audio manager already has current content, for example when
        // the activity reconnects while something is loaded.
        if (Application.shared.audioManager.currentContent != null) {
            binding.fragmentPlayerBar.visibility = View.VISIBLE
        }
        else {
            binding.fragmentPlayerBar.visibility = View.GONE
        }
    }

    @Subscribe
    fun onNavigateToContent(event: NavigateToContentEvent) {

        // Navigate to the home tab
        binding.tablayout.selectTab(binding.tablayout.getTabAt(0))

        // Navigate to destination
        val fragment = (supportFragmentManager.findFragmentByTag("f0") as NavigationFragment)
        // Popping to the root first puts the content page directly above home, whatever was open
        // on that tab before.
        fragment.navController.popBackStack(R.id.HomeFragment, false)
        fragment.navController.navigate(
            R.id.action_home_to_content, ContentFragment.createArguments(event.content, event.progress)
        )
    }

    @Subscribe
    fun onNavigateToQuery(event: NavigateToQueryEvent) {

        // Navigate to the search tab
        binding.tablayout.selectTab(binding.tablayout.getTabAt(1))

        // Navigate to destination
        val fragment = (supportFragmentManager.findFragmentByTag("f1") as NavigationFragment)

        // Set the query
        ((fragment.childFragmentManager.primaryNavigationFragment) as SearchFragment).search(event.query)
    }

    @Subscribe
    fun onNavigateToPage(event: NavigateToPageEvent) {

        // Navigate to the profile tab
        binding.tablayout.selectTab(binding.tablayout.getTabAt(2))

        // Navigate to destination
        val fragment = (supportFragmentManager.findFragmentByTag("f2") as NavigationFragment)
        // Clears the profile stack before opening history, so history always sits directly above
        // the profile root.
        fragment.navController.popBackStack(R.id.ProfileFragment, false)
        fragment.navController.navigate(R.id.action_profile_to_history)
    }

    // INTERNAL CLASSES

    class ViewPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

        // Functions

        override fun getItemCount(): Int {
            return 3
        }

        /**
         * Positions match the tab indexes and the "f" tags used above; any position past 1 gets
         * the profile graph.
         */
        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0 -> NavigationFragment.create(R.navigation.graph_home)
                1 -> NavigationFragment.create(R.navigation.graph_search)
                else -> NavigationFragment.create(R.navigation.graph_profile)
            }
        }
    }

    // INTERNAL EVENT CLASSES

    class NavigateToContentEvent(val content: Content, val progress: Progress? = null) : Serializable

    /**
     * Not Serializable, so it can be posted on the bus but cannot be returned through finish.
     */
    class NavigateToQueryEvent(val query: String)

    class NavigateToPageEvent(val page: Int) {

        companion object {
            const val PAGE_HISTORY = 0
        }
    }

    // STATIC

    companion object {

        private const val EXTRA_EVENT = "event"
        private const val RESULT_EVENT = 1000
        private const val STATE_SELECTED_TAB = "selectedTab"

        // Functions

        fun finish(activity: Activity, event: Serializable) {
            // Returns the event to the calling activity. MainActivity posts it from
            // onActivityResult, or on its next onStart if it is not started yet. The event must be
            // Serializable, as NavigateToContentEvent is.
            val intent = Intent()
            intent.putExtra(EXTRA_EVENT, event)
            activity.setResult(RESULT_EVENT, intent)
            activity.finish()
        }
    }
}
