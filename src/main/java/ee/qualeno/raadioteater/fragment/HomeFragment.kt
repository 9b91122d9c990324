/*
 * Shows the front-page sections in a pull-to-refresh list, with a progress bar while loading and
 * an error layout with a retry button. startLoading first loads user data, then makes one network
 * request for the main category and keeps it in call. A non-null call marks a request in flight
 * and blocks further starts. The fragment is subscribed to the default EventBus only between
 * onStart and onStop. onStop cancels any request, and onStart loads again when there is no list
 * yet or a load was left unfinished. User, progress and last-watched events all refresh the
 * adapter's last-watched data from the history manager.
 */
package ee.qualeno.raadioteater.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ee.qualeno.raadioteater.Application
import ee.qualeno.raadioteater.MainActivity
import ee.qualeno.raadioteater.R
import ee.qualeno.raadioteater.adapter.HomeAdapter
import ee.qualeno.raadioteater.databinding.FragmentHomeBinding
import ee.qualeno.raadioteater.extension.safeNavigate
import ee.qualeno.raadioteater.manager.HistoryManager
import ee.qualeno.raadioteater.manager.UserManager
import ee.qualeno.raadioteater.model.Content
import ee.qualeno.raadioteater.model.PageCategorySet
import ee.qualeno.raadioteater.model.PageSection
import ee.qualeno.raadioteater.model.Progress
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class HomeFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var _binding: FragmentHomeBinding? = null
    private val binding: FragmentHomeBinding get() = _binding!!
    /**
     * The request in flight, or null when idle. It is reset to null on a response, on a failure
     * that was not a cancel, and in stopLoading.
     */
    var call: Call<PageCategorySet>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Pull-to-refresh and retry both go through startLoading, which does nothing while call is
        // set.
        binding.swiper.setOnRefreshListener { startLoading() }
        binding.recyclerview.layoutManager = LinearLayoutManager(requireContext(),
            RecyclerView.VERTICAL, false)
        // The error layout and progress bar start hidden, and startLoading shows the progress bar
        // when a load begins.
        binding.layoutError.visibility = View.GONE
        binding.progressbar.visibility = View.GONE
        binding.buttonRetry.setOnClickListener { startLoading() }
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        // Load only when this view has no list yet, or when a load (such as a pull-to-refresh) was
        // stopped before it finished and left the progress bar up. A recreated view starts without
        // an adapter, so it loads again.
        if (binding.recyclerview.adapter == null || binding.progressbar.visibility == View.VISIBLE) {
            startLoading()
        }
        // Called directly with a fresh event so that changes made while the fragment was stopped,
        // and so not subscribed, still reach an existing adapter.
        onUserChange(UserManager.ChangeEvent())
    }

    override fun onStop() {
        // Unregistering first means a user-data load still pending sees the fragment as
        // unregistered in its completion and starts no request.
        EventBus.getDefault().unregister(this)
        // Cancelling leaves the progress bar visible, so the next onStart loads again.
        stopLoading()
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * All three subscribers do the same thing. Before the first response there is no HomeAdapter,
     * so they do nothing.
     */
    @Subscribe
    fun onUserChange(event: UserManager.ChangeEvent) {
        val adapter = binding.recyclerview.adapter as? HomeAdapter
        if (adapter != null) {
            adapter.setLastWatched(Application.shared.historyManager.lastWatched)
        }
    }

    @Subscribe
    fun onProgressDidChange(event: HistoryManager.ProgressDidChangeEvent) {
        val adapter = binding.recyclerview.adapter as? HomeAdapter
        if (adapter != null) {
            adapter.setLastWatched(Application.shared.historyManager.lastWatched)
        }
    }

    @Subscribe
    fun onLastWatchedDidChange(event: HistoryManager.LastWatchedDidChangeEvent) {
        val adapter = binding.recyclerview.adapter as? HomeAdapter
        if (adapter != null) {
            adapter.setLastWatched(Application.shared.historyManager.lastWatched)
        }
    }

    private fun startLoading() {
        // A non-null call means a request is under way, so a second start is ignored. While only
        // user data is loading, call is still null, and the completion check below handles that
        // case.
        if (call == null) {
            // Only the progress bar is shown while loading. onStart treats a visible progress bar
            // as the sign of an unfinished load.
            binding.progressbar.visibility = View.VISIBLE
            binding.recyclerview.visibility = View.GONE
            binding.layoutError.visibility = View.GONE

            Application.shared.userManager.loadData(object: UserManager.OnCompletionHandler {
                override fun onComplete(success: Boolean) {
                    // Checked again because the view may be gone, the fragment stopped (it is
                    // registered only while started, and onStart loads again), or another request
                    // may have started while user data loaded.
                    if (_binding != null && call == null && EventBus.getDefault().isRegistered(this@HomeFragment)) {
                        // Assigned before enqueue, so any start that runs before the response sees
                        // a request in flight.
                        call = Application.shared.networkManager.loadMainCategory()
                        call!!.enqueue(object: Callback<PageCategorySet> {
                            override fun onResponse(call: Call<PageCategorySet>, response: Response<PageCategorySet>) {
                                // An unsuccessful HTTP response has no body and ends in the error
                                // layout, as a failed request does.
                                if (!response.isSuccessful) {
                                    // Passing the HTTP error to onFailure shows the error layout,
                                    // because this call was not cancelled.
                                    onFailure(call, HttpException(response))
                                    return
                                }
                                // A missing body or any missing nested field becomes an empty
                                // list.
                                val sections = response.body()?.data?.category?.frontPage ?: emptyList()
                                binding.progressbar.visibility = View.GONE
                                binding.recyclerview.visibility = View.VISIBLE
                                binding.swiper.isRefreshing = false
                                // Clearing call lets a later refresh or retry start a new request.
                                this@HomeFragment.call = null

                                // On the first response currentSections is null, so any list, even
                                // an empty one, differs from it and gets an adapter. Later,
                                // sections equal to the shown ones by == keep the current adapter;
                                // otherwise a new adapter replaces it.
                                val currentSections = (binding.recyclerview.adapter as? HomeAdapter)?.sections
                                if (currentSections != sections) {
                                    val adapter = HomeAdapter(sections)
                                    // The last-watched data is set before the adapter is attached,
                                    // since the subscribers only update an adapter that is already
                                    // in the list.
                                    adapter.setLastWatched(Application.shared.historyManager.lastWatched)
                                    adapter.setOnClickListener(object : HomeAdapter.OnClickListener {
                                        override fun onClick(item: Content, progress: Progress?) {
                                            findNavController().safeNavigate(
                                                R.id.action_home_to_content,
                                                ContentFragment.createArguments(item, progress)
                                            )
                                        }
                                        override fun onClick(section: PageSection) {
                                            // The progress section switches to the history page by
                                            // posting an event for MainActivity instead of
                                            // navigating. Every other section opens the category
                                            // screen.
                                            if (section.header == PageSection.PROGRESS) {
                                                EventBus.getDefault().post(MainActivity.NavigateToPageEvent(MainActivity.NavigateToPageEvent.PAGE_HISTORY))
                                            }
                                            else {
                                                findNavController().safeNavigate(
                                                    R.id.action_home_to_category,
                                                    CategoryFragment.createArguments(section)
                                                )
                                            }
                                        }
                                        override fun onClick(tag: String) {
                                            // A tapped tag is posted as a query event rather than
                                            // handled here.
                                            EventBus.getDefault().post(MainActivity.NavigateToQueryEvent(tag))
                                        }
                                    })

                                    binding.recyclerview.adapter = adapter
                                }
                            }
                            override fun onFailure(call: Call<PageCategorySet>, t: Throwable) {
                                // A cancelled call comes from stopLoading, which has already
                                // cleared call, so the views are left as they are.
                                if (!call.isCanceled) {
                                    binding.progressbar.visibility = View.GONE
                                    binding.layoutError.visibility = View.VISIBLE
                                    binding.swiper.isRefreshing = false
                                    this@HomeFragment.call = null
                                }
                            }
                        })
                    }
                }
            })
        }
    }

    private fun stopLoading() {
        if (call != null) {
            call?.cancel()
            call = null
            // Only the refresh indicator is stopped. The progress bar stays visible, which makes
            // onStart load again.
            binding.swiper.isRefreshing = false
        }
    }
}
