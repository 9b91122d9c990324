/*
 * Shows the last-watched list with a back button and a no-data text, and refreshes single rows
 * when progress-change events arrive on the default EventBus. The fragment is subscribed only from
 * onViewCreated to onDestroyView, the same span in which the binding exists. loadData asks the
 * user manager to load, then reads the last-watched items and builds an adapter. Its callbacks
 * open the content screen with the row's progress, or drop the item from history and reload when
 * the list becomes empty.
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
import ee.qualeno.raadioteater.adapter.HistoryAdapter
import ee.qualeno.raadioteater.databinding.FragmentHistoryBinding
import ee.qualeno.raadioteater.extension.safeNavigate
import ee.qualeno.raadioteater.manager.HistoryManager
import ee.qualeno.raadioteater.manager.UserManager
import ee.qualeno.raadioteater.model.Content
import ee.qualeno.raadioteater.model.Progress
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class HistoryFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var _binding: FragmentHistoryBinding? = null
    private val binding: FragmentHistoryBinding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {

        _binding = FragmentHistoryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.buttonBack.setOnClickListener { findNavController().navigateUp() }
        binding.recyclerview.layoutManager = LinearLayoutManager(requireContext(),
            RecyclerView.VERTICAL, false)
        // Registering here and unregistering in onDestroyView before the binding is cleared lets
        // onProgressDidChange use binding without a null check.
        EventBus.getDefault().register(this)
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        _binding = null
    }

    @Subscribe
    fun onProgressDidChange(event: HistoryManager.ProgressDidChangeEvent) {
        // Events without content are ignored. Before the first load the adapter is null, so the
        // cast yields null and nothing happens.
        event.content?.let { changedContent ->
            (binding.recyclerview.adapter as? HistoryAdapter)?.notifyItemChanged(changedContent)
        }
    }

    fun loadData() {
        Application.shared.userManager.loadData(object: UserManager.OnCompletionHandler {
            override fun onComplete(success: Boolean) {
                // The success flag is ignored and a null list counts as empty, which shows the
                // no-data text.
                val items = Application.shared.userManager.getLastWatched() ?: emptyList()
                // The load can finish after the view is destroyed, and binding would then throw.
                if (_binding == null) {
                    return
                }
                if (items.isEmpty()) {
                    binding.recyclerview.adapter = null
                    binding.textviewNoData.visibility = View.VISIBLE
                }
                else {
                    val adapter = HistoryAdapter(items)
                    adapter.setOnClickListener(object: HistoryAdapter.OnClickListener {

                        // Despite the callback's name, this opens the content screen and passes
                        // the row's progress along with the content.
                        override fun onTogglePlayPause(content: Content, progress: Progress?) {
                            findNavController().safeNavigate(
                                R.id.action_history_to_content,
                                ContentFragment.createArguments(content, progress)
                            )
                        }

                        override fun onToggleRemove(content: Content) {
                            // The row is removed at once, without waiting for any completion,
                            // after the history manager is given a null progress for this content.
                            Application.shared.historyManager.update(content, null)
                            adapter.notifyItemRemoved(content)
                            // When the last row goes, loadData runs again. It reads the list
                            // afresh and shows the no-data text if the list is empty.
                            if (adapter.itemCount == 0) {
                                loadData()
                            }
                        }
                    })
                    binding.recyclerview.adapter = adapter
                    binding.textviewNoData.visibility = View.GONE
                }
            }
        })
    }
}
