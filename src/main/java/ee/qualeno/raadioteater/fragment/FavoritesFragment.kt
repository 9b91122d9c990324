/*
 * Shows the user's favorites as a vertical list, with a back button and a no-data text when there
 * are none. loadData clears the screen and asks the user manager to load its data, and when that
 * completes setupData reads the favorites and builds an adapter. The adapter's callbacks open a
 * content screen, start playback with every favorite as the queue, or ask the server to remove
 * one. The binding exists only between onCreateView and onDestroyView, so callbacks that can
 * arrive later check _binding before they touch views.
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
import ee.qualeno.raadioteater.R
import ee.qualeno.raadioteater.adapter.FavoritesAdapter
import ee.qualeno.raadioteater.databinding.FragmentFavoritesBinding
import ee.qualeno.raadioteater.extension.safeNavigate
import ee.qualeno.raadioteater.manager.UserManager
import ee.qualeno.raadioteater.model.Content
import ee.qualeno.raadioteater.util.EpisodeBulkFetch

class FavoritesFragment : Fragment() {

    /**
     * Non-null only while the view exists: set in onCreateView and cleared in onDestroyView.
     */
    private var _binding: FragmentFavoritesBinding? = null
    /**
     * Throws if read outside that window, which is why asynchronous callbacks test _binding
     * instead of using this getter.
     */
    private val binding: FragmentFavoritesBinding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        _binding = FragmentFavoritesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.buttonBack.setOnClickListener { findNavController().navigateUp() }
        binding.recyclerview.layoutManager = LinearLayoutManager(requireContext(),
            RecyclerView.VERTICAL, false)
        // The layout manager is set before loadData so the list can show as soon as the data
        // arrives.
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun loadData() {

        // The old list and the no-data text are both hidden while loading, so the screen stays
        // blank until setupData runs.
        binding.recyclerview.adapter = null
        binding.textviewNoData.visibility = View.GONE

        Application.shared.userManager.loadData(object: UserManager.OnCompletionHandler {
            override fun onComplete(success: Boolean) {
                // The load may finish after the view is destroyed, and setupData reads binding,
                // which would then throw. The success flag is ignored, so favorites are read
                // whatever the load's outcome.
                if (_binding != null) {
                    setupData()
                }
            }
        })
    }

    /**
     * Needs a live view, since it uses binding without checking _binding.
     */
    fun setupData() {
        // A null favorites list is treated as empty, so it shows the no-data text.
        val items = Application.shared.userManager.getFavorites() ?: emptyList()
        if (items.isEmpty()) {
            binding.recyclerview.adapter = null
            binding.textviewNoData.visibility = View.VISIBLE
        }
        else {
            val adapter = FavoritesAdapter(items)
            adapter.setOnClickListener(object: FavoritesAdapter.OnClickListener {

                override fun onItemClick(content: Content) {
                    findNavController().safeNavigate(
                        R.id.action_favorites_to_content,
                        ContentFragment.createArguments(content)
                    )
                }

                override fun onTogglePlayPause(content: Content) {
                    // The fetch covers all favorites, not just the tapped one, so the player gets
                    // the whole list as its queue. It starts at the fetched episode matching the
                    // tapped content's id, or at the content itself when first finds none.
                    val episodes = EpisodeBulkFetch(items)
                    episodes.perform(object: EpisodeBulkFetch.OnCompletionHandler {
                        override fun onComplete(ready: Boolean) {
                            // Nothing plays when the fetch reports it is not ready.
                            if (ready) {
                                Application.shared.audioManager.play(episodes.first(content.id) ?: content, episodes.all)
                            }
                        }
                    })
                }

                override fun onToggleRemove(content: Content) {
                    Application.shared.userManager.sendFavorite(false, content, object: UserManager.OnCompletionHandler {
                        override fun onComplete(success: Boolean) {
                            if (success) {
                                // The row goes only after the server confirms the removal.
                                // Removing the last row rebuilds the screen so the no-data text
                                // appears, unless the view is already gone.
                                adapter.notifyItemRemoved(content)
                                if (adapter.itemCount == 0 && _binding != null) {
                                    loadData()
                                }
                            }
                        }
                    })
                }
            })
            // The adapter is set and the no-data text hidden together, so the list and the text
            // are never shown at the same time.
            binding.recyclerview.adapter = adapter
            binding.textviewNoData.visibility = View.GONE
        }
    }
}
