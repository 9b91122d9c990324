/*
 * Runs a full-screen audio player that shows and controls the playback state held by the shared
 * managers on Application.shared. Button listeners set up in onViewCreated only send actions to
 * the audio, download and user managers, or open other screens. Icons, titles, slider and toasts
 * change only in the EventBus handlers, which read the current manager state rather than relying
 * on event fields. onStart registers with EventBus and replays the connection and favorite
 * handlers, so the screen catches up on changes made while it was stopped; onStop unregisters.
 * Handlers use the view binding, which exists only between onCreateView and onDestroyView.
 */
package ee.qualeno.raadioteater.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.google.android.material.slider.Slider
import com.squareup.picasso.Picasso

import ee.qualeno.raadioteater.Application
import ee.qualeno.raadioteater.MainActivity
import ee.qualeno.raadioteater.R
import ee.qualeno.raadioteater.SideActivity
import ee.qualeno.raadioteater.databinding.FragmentPlayerBinding
import ee.qualeno.raadioteater.extension.minutesAndSeconds
import ee.qualeno.raadioteater.manager.AudioManager
import ee.qualeno.raadioteater.manager.DownloadManager
import ee.qualeno.raadioteater.manager.UserManager
import ee.qualeno.raadioteater.model.Content
import ee.qualeno.raadioteater.model.PageIdentifierSet
import ee.qualeno.raadioteater.model.PageParentSet
import ee.qualeno.raadioteater.util.ContentPaginator

import kotlin.math.min

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PlayerFragment : Fragment() {
    /**
     * Backing field for the binding, non-null only while the view exists; the getter below throws
     * if it is read outside that window.
     */
    private var _binding: FragmentPlayerBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        _binding = FragmentPlayerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.buttonDismiss.setOnClickListener {
            // Closes the whole host activity, not just this fragment.
            requireActivity().finish()
        }

        binding.buttonInfo.setOnClickListener {
            // With nothing loaded there is nothing to describe, so the tap is ignored.
            val content = Application.shared.audioManager.currentContent ?: return@setOnClickListener
            val intent = SideActivity.createIntent(requireContext(), InfoFragment::class.java, InfoFragment.createArguments(
                item = content,
                root = false
            ))
            requireActivity().startActivityForResult(intent, 0)
        }

        binding.buttonPlayPause.setOnClickListener {
            // The icon is not switched here; it changes when PlayEvent or PauseEvent arrives.
            if (Application.shared.audioManager.isPlaying) {
                Application.shared.audioManager.pause()
            }
            else {
                Application.shared.audioManager.resume()
            }
        }

        binding.buttonPrevious.setOnClickListener {
            Application.shared.audioManager.previousTrack()
        }

        binding.buttonNext.setOnClickListener {
            Application.shared.audioManager.nextTrack()
        }

        // Same action as buttonNext, triggered from the next-up bar.
        binding.buttonPlayNext.setOnClickListener {
            Application.shared.audioManager.nextTrack()
        }

        binding.buttonDownload.setOnClickListener {
            if (Application.shared.userManager.isAuthenticated) {
                val content = Application.shared.audioManager.currentContent
                // The first media file URL is the key the download manager uses for status, add
                // and remove alike.
                val fileUrl = content?.medias?.firstOrNull()?.src?.fileUrl
                if (content != null && fileUrl != null) {
                    // Only UNAVAILABLE starts a download; both DOWNLOADING and AVAILABLE lead to
                    // remove, so a tap during a download also calls remove.
                    if (Application.shared.downloadManager.getStatus(fileUrl) == DownloadManager.Status.UNAVAILABLE) {
                        Application.shared.downloadManager.add(fileUrl, content)
                    }
                    else {
                        Application.shared.downloadManager.remove(fileUrl)
                    }
                }
            }
            else {
                // Users who are not signed in are sent to the login screen instead of downloading.
                val intent = LoginHomeFragment.createIntent(requireContext())
                requireActivity().startActivityForResult(intent, 0)
            }
        }

        binding.buttonToggleFavorite.setOnClickListener {
            if (Application.shared.userManager.isAuthenticated) {
                Application.shared.audioManager.currentContent?.let { content ->
                    val state: Boolean = !Application.shared.userManager.isFavorite(content)
                    Application.shared.userManager.sendFavorite(
                        flag = state,
                        content = content,
                        completionHandler = object : UserManager.OnCompletionHandler {
                            override fun onComplete(success: Boolean) {
                                // No toast once the player screen has closed.
                                if (success && context != null) {
                                    Toast.makeText(requireContext(), if (state) R.string.content_toast_addFavorite else R.string.content_toast_removeFavorite, Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    )
                }
            }
            else {
                // Favorites also require sign-in, so the same login screen is opened.
                val intent = LoginHomeFragment.createIntent(requireContext())
                requireActivity().startActivityForResult(intent, 0)
            }
        }

        binding.buttonToggleSpeed.setOnClickListener {
            // Cycles 1.0 → 1.5 → 2.0 → 0.5 → 1.0; any rate that is not exactly one of the first
            // three falls back to 1.0. The icon follows through RateEvent.
            val rate = Application.shared.audioManager.rate
            if (rate == 1.0f) {
                Application.shared.audioManager.rate = 1.5f
            }
            else if (rate == 1.5f) {
                Application.shared.audioManager.rate = 2.0f
            }
            else if (rate == 2.0f) {
                Application.shared.audioManager.rate = 0.5f
            }
            else {
                Application.shared.audioManager.rate = 1.0f
            }
        }

        // Slider values are milliseconds, because onProgress sets valueTo to the duration. The
        // fromUser check skips the programmatic updates from onProgress, which would otherwise
        // seek back to the current position.
        binding.sliderPlayback.addOnChangeListener(Slider.OnChangeListener { _, value, fromUser ->
            if (fromUser) {
                Application.shared.audioManager.seekTo(value.toLong())
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so handlers and listeners cannot keep the destroyed view
        // alive.
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        // Registration comes before the replays so no event is missed between them. When the
        // manager is not yet connected, the full refresh waits for a real ConnectedEvent.
        EventBus.getDefault().register(this)
        if (Application.shared.audioManager.isConnected) {
            onConnected(AudioManager.ConnectedEvent())
        }
        // Favorite state is refreshed even when not connected.
        onFavorite(UserManager.FavoritesDidChangeEvent())
    }

    override fun onStop() {
        // Unregistered before super so no handler touches the binding after the fragment stops.
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Full refresh of the screen: play/pause icon, titles, next item, download state, speed and
     * progress. The empty URL in the download event suppresses its toasts.
     */
    @Subscribe
    fun onConnected(event: AudioManager.ConnectedEvent) {
        if (Application.shared.audioManager.isPlaying) {
            binding.buttonPlayPause.setImageResource(R.drawable.ic_pause)
        }
        else {
            binding.buttonPlayPause.setImageResource(R.drawable.ic_play)
        }
        onChange(AudioManager.ChangeEvent())
        onDownload(DownloadManager.UpdateEvent(""))
        onRate(AudioManager.RateEvent(rate = Application.shared.audioManager.rate))
        Application.shared.audioManager.currentContent?.let { content ->
            onProgress(AudioManager.ProgressEvent(
                content,
                Application.shared.audioManager.position,
                false
            ))
        }
    }

    @Subscribe
    fun onChange(event: AudioManager.ChangeEvent) {
        val audioContent = Application.shared.audioManager.currentContent
        val nextAudioContent = Application.shared.audioManager.nextContent

        if (audioContent != null) {
            // A non-zero episode uses two lines: the series heading on top and the episode label
            // below. For episode 3 with subHeading "Intro", the label is the format string with
            // "%@" replaced by 3, followed by ". Intro".
            if ((audioContent.episode ?: 0) != 0) {
                val subTitle = audioContent.subHeading ?: ""
                binding.textviewTitle1.visibility = View.VISIBLE
                binding.textviewTitle1.text = audioContent.rootContent?.heading ?: audioContent.heading
                binding.textviewTitle2.text = "${requireContext().getString(R.string.player_format_episode).replace("%@", audioContent.episode!!.toString())}${if (subTitle.isEmpty()) "" else ". $subTitle"}"
                // Tapping the series heading closes the player and asks MainActivity to navigate
                // to this item.
                binding.textviewTitle1.setOnClickListener {
                    MainActivity.finish(requireActivity(), MainActivity.NavigateToContentEvent(audioContent))
                }
                // Replaces any listener left from a previous item, so only one title line
                // navigates.
                binding.textviewTitle2.setOnClickListener { }
            }
            else {
                // Without an episode number the top line is hidden and only the item heading is
                // shown.
                binding.textviewTitle1.visibility = View.GONE
                binding.textviewTitle1.text = ""
                binding.textviewTitle2.text = audioContent.heading
                binding.textviewTitle1.setOnClickListener { }
                binding.textviewTitle2.setOnClickListener {
                    MainActivity.finish(requireActivity(), MainActivity.NavigateToContentEvent(audioContent))
                }
            }
            // The artwork is loaded only when the item has one; otherwise the previous image
            // stays.
            audioContent.largeSquareImage?.let { Picasso.get().load(it).into(binding.imageview) }
        }

        // The next item is shown at once and may be replaced after the lookups below complete.
        updateNextContent(nextAudioContent)

        // Content without media is a container; show the first playable item of its parent instead
        if (nextAudioContent != null && !nextAudioContent.hasMedia) {
            // Two requests in sequence: the page for this id gives the main content and its parent
            // id, and the parent page gives the sibling list. That list is ordered with the next
            // item's group and direction, and its first entry is shown. Failures leave the bar as
            // first drawn.
            Application.shared.networkManager.loadPageByContentIdentifier(nextAudioContent.id).enqueue(object : Callback<PageIdentifierSet> {
                override fun onResponse(call: Call<PageIdentifierSet>, response: Response<PageIdentifierSet>) {
                    response.body()?.data?.mainContent?.let { content ->
                        if (context != null && content.hasParentContent) {
                            // A missing parent id is sent as 0.
                            Application.shared.networkManager.loadPageByParentIdentifier(content.parentContentId ?: 0).enqueue(object : Callback<PageParentSet> {
                                override fun onResponse(call: Call<PageParentSet>, response: Response<PageParentSet>) {
                                    var contents = response.body()?.data?.items ?: listOf()
                                    val context = context
                                    contents.forEach {
                                        // Siblings receive the root content so updateNextContent
                                        // can show the series heading.
                                        it.rootContent = content.rootContent
                                    }
                                    if (contents.isNotEmpty() && context != null) {
                                        contents = ContentPaginator(context = context, items = contents, group = nextAudioContent.group, descending = nextAudioContent.isDescending).all
                                        val sibling = contents.firstOrNull()
                                        // Identity check: if the queue moved on while the requests
                                        // were running, the stale result is dropped.
                                        if (nextAudioContent === Application.shared.audioManager.nextContent) {
                                            updateNextContent(sibling)
                                        }
                                    }
                                }

                                override fun onFailure(call: Call<PageParentSet>, t: Throwable) {
                                    // ignore
                                }
                            })
                        }
                    }
                }

                override fun onFailure(call: Call<PageIdentifierSet>, t: Throwable) {
                    // ignore
                }
            })
        }
    }

    /**
     * Fills or hides the next-up bar. A missing or zero episode shows only the heading; otherwise
     * the series heading is shown with an episode label built like the main title, but from
     * content_format_episode.
     */
    private fun updateNextContent(nextAudioContent: Content?) {
        if (nextAudioContent != null) {
            binding.layoutNextBar.visibility = View.VISIBLE
            if ((nextAudioContent.episode ?: 0) == 0) {
                binding.textviewNextTitle.text = nextAudioContent.heading
                binding.textviewNextTitle.setTextColor(requireContext().resources.getColor(R.color.main_text))
                binding.textviewNextDescription.text = ""
                binding.textviewNextDescription.visibility = View.GONE
            }
            else {
                binding.textviewNextTitle.text = nextAudioContent.rootContent?.heading ?: nextAudioContent.heading
                binding.textviewNextTitle.setTextColor(requireContext().resources.getColor(R.color.main_text))
                val subTitle = nextAudioContent.subHeading ?: ""
                binding.textviewNextDescription.text = "${requireContext().getString(R.string.content_format_episode).replace("%@", (nextAudioContent.episode ?: 0).toString())}${if (subTitle.isEmpty()) "" else ". $subTitle"}"
                binding.textviewNextDescription.visibility = View.VISIBLE
                binding.textviewNextDescription.setTextColor(requireContext().resources.getColor(R.color.main_text))
            }
        }
        else {
            binding.layoutNextBar.visibility = View.GONE
        }
    }

    @Subscribe
    fun onDownload(event: DownloadManager.UpdateEvent) {
        // Falls back to an empty URL when the current item has no media file.
        val url = Application.shared.audioManager.currentContent?.medias?.firstOrNull()?.src?.fileUrl ?: ""
        when (Application.shared.downloadManager.getStatus(url)) {
            DownloadManager.Status.UNAVAILABLE -> {
                binding.buttonDownload.setImageResource(R.drawable.ic_download)
                binding.buttonDownload.visibility = View.VISIBLE
                binding.progressbar.visibility = View.GONE
                // Toasts only for real updates of the current item; refreshes pass an empty url.
                if (event.url.isNotEmpty() && event.url == url) {
                    Toast.makeText(requireContext(), R.string.content_toast_removeDownload, Toast.LENGTH_SHORT).show()
                }
            }
            // While a download runs, the button stays invisible but keeps its space, and the
            // spinner shows in its place.
            DownloadManager.Status.DOWNLOADING -> {
                binding.buttonDownload.visibility = View.INVISIBLE
                binding.progressbar.visibility = View.VISIBLE
            }
            DownloadManager.Status.AVAILABLE -> {
                binding.buttonDownload.setImageResource(R.drawable.ic_checkmark)
                binding.buttonDownload.visibility = View.VISIBLE
                binding.progressbar.visibility = View.GONE
                // The same rule applies: a toast appears only for an update about the current
                // item.
                if (event.url.isNotEmpty() && event.url == url) {
                    Toast.makeText(requireContext(), R.string.content_toast_addDownload, Toast.LENGTH_SHORT).show()
                }
            }
            else -> { }
        }
    }

    @Subscribe
    fun onFavorite(event: UserManager.FavoritesDidChangeEvent) {
        // With no current item, the favorite icon is left unchanged.
        Application.shared.audioManager.currentContent?.let { content ->
            if (Application.shared.userManager.isFavorite(content)) {
                binding.buttonToggleFavorite.setImageResource(R.drawable.ic_favorite)
            }
            else {
                binding.buttonToggleFavorite.setImageResource(R.drawable.ic_unfavorite)
            }
        }
    }

    @Subscribe
    fun onProgress(event: AudioManager.ProgressEvent) {
        // Values come from the manager, not the event, so the replay from onConnected shows the
        // same data as a real update. Both are milliseconds and are divided by 1000 for the
        // labels.
        val position = Application.shared.audioManager.position
        val duration = Application.shared.audioManager.duration
        binding.textviewDuration.text = if (duration > 0f) String.minutesAndSeconds(duration / 1000f) else "00:00"
        binding.textviewPosition.text = String.minutesAndSeconds(position / 1000f)
        // An unknown duration of zero leaves the slider unchanged, since Material Slider requires
        // valueTo above valueFrom and the value inside that range. The position is clamped:
        // position 95000 with duration 90000 puts the slider at 90000, while the label still uses
        // 95000.
        if (duration > 0f) {
            binding.sliderPlayback.valueTo = duration.toFloat()
            binding.sliderPlayback.value = min(position, duration).toFloat()
        }
    }

    @Subscribe
    fun onRate(event: AudioManager.RateEvent) {
        // Mirrors the speed cycle; any rate other than 0.5, 1.5 or 2 shows the 1.0 icon.
        if (event.rate == 0.5f) {
            binding.buttonToggleSpeed.setImageResource(R.drawable.ic_speed_05)
        }
        else if (event.rate == 1.5f) {
            binding.buttonToggleSpeed.setImageResource(R.drawable.ic_speed_15)
        }
        else if (event.rate == 2f) {
            binding.buttonToggleSpeed.setImageResource(R.drawable.ic_speed_20)
        }
        else {
            binding.buttonToggleSpeed.setImageResource(R.drawable.ic_speed_10)
        }
    }

    @Subscribe
    fun onPlay(event: AudioManager.PlayEvent) {
        // Besides onConnected, this and onPause are the only places that change the play/pause
        // icon.
        binding.buttonPlayPause.setImageResource(R.drawable.ic_pause)
    }

    @Subscribe
    fun onPause(event: AudioManager.PauseEvent) {
        binding.buttonPlayPause.setImageResource(R.drawable.ic_play)
    }

    companion object {
        fun createIntent(context: Context): Intent {
            // Opens the player in SideActivity with no arguments and the audio flag.
            return SideActivity.createIntent(context, PlayerFragment::class.java, null, SideActivity.FLAG_AUDIO)
        }
    }
}
