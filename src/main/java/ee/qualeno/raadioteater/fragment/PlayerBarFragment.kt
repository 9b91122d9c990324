/*
 * Compact player bar that mirrors the shared AudioManager: a play/pause icon, the artwork, and a
 * title and detail line for the current content. It reads the state straight from
 * Application.shared.audioManager and refreshes it on EventBus events, which arrive only between
 * onStart and onStop. Because events sent before registration are missed, onStart replays
 * onConnected when the audio manager is already connected. Handlers run only while the fragment is
 * started, which lies inside the life of the view, so the binding is available to them.
 */
package ee.qualeno.raadioteater.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.squareup.picasso.Picasso
import ee.qualeno.raadioteater.Application
import ee.qualeno.raadioteater.R
import ee.qualeno.raadioteater.databinding.FragmentPlayerBarBinding
import ee.qualeno.raadioteater.manager.AudioManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PlayerBarFragment : Fragment() {

    // ----------------------------------------------------------------------
    // region Binding
    // ----------------------------------------------------------------------

    private var _binding: FragmentPlayerBarBinding? = null
    /**
     * Non-null view of _binding; valid only between onCreateView and onDestroyView.
     */
    private val binding: FragmentPlayerBarBinding get() = _binding!!

    // endregion

    // ----------------------------------------------------------------------
    // region Life cycle
    // ----------------------------------------------------------------------

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentPlayerBarBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setup click listeners
        binding.buttonExpand.setOnClickListener {
            // Started from the hosting activity with request code 0, so any result goes to that
            // activity and not to this fragment.
            requireActivity().startActivityForResult(PlayerFragment.createIntent(requireContext()), 0)
        }
        binding.buttonPlayPause.setOnClickListener {
            // Only toggles playback; the icon changes later, when PlayEvent or PauseEvent arrives.
            if (Application.shared.audioManager.isPlaying) {
                Application.shared.audioManager.pause()
            } else {
                Application.shared.audioManager.resume()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding once the view is destroyed.
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)

        // Update the initial UI
        if (Application.shared.audioManager.isConnected) {
            // A synthetic event brings the UI in line with the current state. If the manager is
            // not connected, the views keep their layout defaults until a real ConnectedEvent
            // arrives.
            onConnected(AudioManager.ConnectedEvent())
        }
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    // endregion

    // ----------------------------------------------------------------------
    // region Events
    // ----------------------------------------------------------------------

    @Subscribe
    fun onConnected(event: AudioManager.ConnectedEvent) {
        // Sets the icon from isPlaying, then reuses onChange to fill in the artwork and the text.
        if (Application.shared.audioManager.isPlaying) {
            binding.buttonPlayPause.setImageResource(R.drawable.ic_pause)
        } else {
            binding.buttonPlayPause.setImageResource(R.drawable.ic_play)
        }
        onChange(AudioManager.ChangeEvent())
    }

    @Subscribe
    fun onChange(event: AudioManager.ChangeEvent) {
        // With no current content nothing is updated, and the previous artwork and text stay on
        // screen.
        Application.shared.audioManager.currentContent?.let { content ->

            // Update the image
            content.smallSquareImage?.let {
                // Artwork is loaded only when a small square image exists; otherwise the old image
                // remains.
                Picasso
                    .get()
                    .load(it)
                    .into(binding.imageview)
            }

            // Update the text
            val episode = content.episode ?: 0
            // A null episode counts as 0. For episode 5 with no subHeading, the detail line is the
            // episode format string with "%@" replaced by "5" and no suffix. The title shows the
            // root heading, or the item's own heading if there is no root content.
            if (episode != 0) {
                val episodeSubTitle = content.subHeading ?: ""
                binding.textviewTitle.visibility = View.VISIBLE
                binding.textviewTitle.text = content.rootContent?.heading ?: content.heading
                binding.textviewTitle.isSelected = true
                binding.textviewDetail.text =
                        requireContext().getString(R.string.player_format_episode).replace("%@", episode.toString()) +
                        (if (episodeSubTitle.isEmpty()) "" else ". $episodeSubTitle")

            } else {
                // Without an episode the title is hidden and the heading moves to the detail line.
                binding.textviewTitle.visibility = View.GONE
                binding.textviewTitle.text = ""
                binding.textviewDetail.text = content.heading
            }
        }
    }

    @Subscribe
    fun onPlay(event: AudioManager.PlayEvent) {
        // Changes only the icon; the text is left to onChange.
        binding.buttonPlayPause.setImageResource(R.drawable.ic_pause)
    }

    @Subscribe
    fun onPause(event: AudioManager.PauseEvent) {
        // The counterpart of onPlay: shows the play icon while playback is paused.
        binding.buttonPlayPause.setImageResource(R.drawable.ic_play)
    }

    // endregion
}
