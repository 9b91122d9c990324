/*
 * Lists downloaded items and lets the user play, pause, resume or delete them. The list is built
 * in onViewCreated from the download manager's available items. EventBus playback and progress
 * events refresh only the affected row, and registration lasts from onViewCreated to
 * onDestroyView. Playing an item with saved progress first opens a confirmation screen; otherwise
 * playback starts at once with the whole list as the queue. Removing the last item runs loadData
 * again so the empty state can be shown.
 */
package ee.qualeno.raadioteater.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import ee.qualeno.raadioteater.Application
import ee.qualeno.raadioteater.R
import ee.qualeno.raadioteater.adapter.DownloadsAdapter
import ee.qualeno.raadioteater.databinding.FragmentDownloadsBinding
import ee.qualeno.raadioteater.extension.safeNavigate
import ee.qualeno.raadioteater.manager.AudioManager
import ee.qualeno.raadioteater.manager.HistoryManager
import ee.qualeno.raadioteater.model.Content
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class DownloadsFragment : Fragment() {

    private var _binding: FragmentDownloadsBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentDownloadsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.buttonBack.setOnClickListener { findNavController().navigateUp() }
        binding.recyclerview.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        // Paired with unregister in onDestroyView, so the handlers below use binding only while
        // the view exists.
        EventBus.getDefault().register(this)
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        _binding = null
    }

    @Subscribe
    fun onAudioPlay(event: AudioManager.PlayEvent) {
        // The row to refresh comes from the audio manager's current content, not from the event.
        val content = Application.shared.audioManager.currentContent
        if (content != null) {
            (binding.recyclerview.adapter as? DownloadsAdapter)?.notifyItemChanged(content)
        }
    }

    @Subscribe
    fun onProgressDidChange(event: HistoryManager.ProgressDidChangeEvent) {
        val content = event.content
        if (content != null) {
            (binding.recyclerview.adapter as? DownloadsAdapter)?.notifyItemChanged(content)
        }
    }

    fun loadData() {
        val contents = Application.shared.downloadManager.getAvailableItems()
        // An empty list clears the adapter and shows the no-data text instead.
        if (contents.isEmpty()) {
            binding.recyclerview.adapter = null
            binding.textviewNoData.isVisible = true
        } else {
            val adapter = DownloadsAdapter(contents).also {
                it.setOnClickListener(object : DownloadsAdapter.OnClickListener {
                    override fun onTogglePlayPause(content: Content) {
                        // An item with the same id as the current content toggles playback; any
                        // other item starts new playback.
                        if (Application.shared.audioManager.currentContent?.id == content.id) {
                            if (Application.shared.audioManager.isPlaying) {
                                Application.shared.audioManager.pause()
                            } else {
                                Application.shared.audioManager.resume()
                            }
                        } else {
                            val progress = Application.shared.historyManager.getProgress(content)
                            if (progress != null) {
                                // The adapter's items are copied into a new ArrayList before they
                                // are handed to the confirmation screen.
                                findNavController().safeNavigate(R.id.action_downloads_to_confirm, ProgressConfirmFragment.createArguments(content, progress, ArrayList<Content>().apply { addAll(it.data) }, true))
                            } else {
                                Application.shared.audioManager.play(content, it.data)
                            }
                        }
                    }

                    override fun onToggleRemove(content: Content) {
                        // Only items whose first media has a file URL can be removed; for others
                        // the tap does nothing.
                        content.medias?.firstOrNull()?.src?.fileUrl?.let { fileUrl ->
                            Application.shared.downloadManager.remove(fileUrl)
                            it.notifyItemRemoved(content)
                            // When the last row is gone, loadData runs again and rebuilds the
                            // screen from the download manager.
                            if (it.itemCount == 0) {
                                loadData()
                            }
                        }
                    }
                })
            }
            binding.recyclerview.adapter = adapter
            binding.textviewNoData.isVisible = false
        }
    }

}
