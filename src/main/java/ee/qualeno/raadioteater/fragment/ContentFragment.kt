/*
 * Shows the page for one content item. It loads the page by content id and, when the item has a
 * parent, chains a second request for the sibling episodes. Each load ends by building a new
 * ContentAdapter from the content, its related sections and its episodes. Each in-flight Retrofit
 * call is kept in a field, so startLoading starts nothing while one is pending and stopLoading can
 * cancel both in onStop. Loaded data stays in fields, so onStart can rebuild the list without a
 * new request. EventBus events for audio, progress and downloads refresh single rows, and the
 * adapter's click listener handles navigation, playback, downloads and favorites.
 */
package ee.qualeno.raadioteater.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ee.qualeno.raadioteater.Application
import ee.qualeno.raadioteater.R
import ee.qualeno.raadioteater.SideActivity
import ee.qualeno.raadioteater.adapter.ContentAdapter
import ee.qualeno.raadioteater.databinding.FragmentContentBinding
import ee.qualeno.raadioteater.extension.safeNavigate
import ee.qualeno.raadioteater.manager.AudioManager
import ee.qualeno.raadioteater.manager.DownloadManager
import ee.qualeno.raadioteater.manager.HistoryManager
import ee.qualeno.raadioteater.manager.UserManager
import ee.qualeno.raadioteater.model.Category
import ee.qualeno.raadioteater.model.Content
import ee.qualeno.raadioteater.model.PageIdentifierSet
import ee.qualeno.raadioteater.model.PageParentSet
import ee.qualeno.raadioteater.model.PageSection
import ee.qualeno.raadioteater.model.Progress
import ee.qualeno.raadioteater.util.ContentPaginator
import ee.qualeno.raadioteater.util.PlaylistBuilder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class ContentFragment : Fragment() {
    companion object {
        private const val ARGUMENT_CONTENT_ID = "contentId"
        private const val ARGUMENT_PROGRESS = "progress"

        /**
         * The target id is the item's rootContentId unless that is null or 0, in which case it is
         * the item's own id. For example, rootContentId 42 gives 42, while null or 0 gives
         * item.id. No progress is stored, so the opened page never shows the confirm screen.
         */
        fun createArguments(item: Content): Bundle {
            val contentId = item.rootContentId ?: 0L
            return Bundle().apply {
                putLong(ARGUMENT_CONTENT_ID, if (contentId == 0L) item.id else contentId)
            }
        }

        /**
         * Unlike the overload above, this uses the item's own id and stores the progress. A
         * non-null progress makes the opened page navigate to the confirm screen once its content
         * loads.
         */
        fun createArguments(item: Content, progress: Progress?): Bundle {
            return Bundle().apply {
                putLong(ARGUMENT_CONTENT_ID, item.id)
                putSerializable(ARGUMENT_PROGRESS, progress)
            }
        }
    }

    private var _binding: FragmentContentBinding? = null
    /**
     * This is valid only between onCreateView and onDestroyView. Reading it outside that window
     * throws because _binding is null.
     */
    val binding get() = _binding!!

    /**
     * These are the category sections from the page response, passed to the adapter and added to
     * playlists as related items.
     */
    private var related: List<Content>? = null
    /**
     * This holds the sibling items from the parent request, or a list holding only the main
     * content when it has no parent. It is assigned before content in both load paths, so onStart
     * can rely on it being non-null whenever content is set.
     */
    private var episodes: List<Content>? = null

    private var content: Content? = null
        set(value) {
            field = value
            // Assigning a non-null content while a progress argument exists sends the user
            // straight to the confirm screen. The playlist is built from whatever episodes and
            // related hold at that moment, which is why the load callbacks fill both before
            // setting content.
            if (field != null && progress != null) {
                val playlist = PlaylistBuilder(field!!)
                    .episodes(ContentPaginator(requireContext(), episodes ?: emptyList(), field!!.group))
                    .related(related)
                    .build()
                findNavController().safeNavigate(
                    R.id.action_content_to_confirm,
                    ProgressConfirmFragment.createArguments(field!!, progress!!, playlist, true)
                )
            }
        }

    /**
     * Read from the arguments in onCreateView. It selects the page to request and lets a tap on
     * the current item be ignored.
     */
    private var contentId: Long = 0
    private var progress: Progress? = null

    /**
     * Non-null only while a request is in flight. The fields double as a busy flag for
     * startLoading and as handles for stopLoading.
     */
    private var contentCall: Call<PageIdentifierSet>? = null
    private var episodesCall: Call<PageParentSet>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentContentBinding.inflate(inflater, container, false)
        contentId = requireArguments().getLong(ARGUMENT_CONTENT_ID)
        // The safe cast yields null when no progress was put in the bundle, as with the
        // single-argument createArguments.
        progress = requireArguments().getSerializable(ARGUMENT_PROGRESS) as? Progress
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerview.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        // This empty adapter only gives the list something to show until onStart reuses loaded
        // data or startLoading fetches it.
        binding.recyclerview.adapter = registerListener(ContentAdapter(null, emptyList(), false, ContentPaginator(requireContext())))
        // Registration here pairs with the unregister in onDestroyView, so subscribers run only
        // while binding is available.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        // A non-null content means an earlier load finished, for example before navigating away
        // and back. The list is rebuilt from the stored fields instead of requesting again.
        if (content != null) {
            binding.layoutError.isVisible = false
            binding.progressbar.isVisible = false
            // Content with a parent keeps its own group for paging, while standalone content is
            // paged as a plain LIST. This matches the two branches in startLoading.
            binding.recyclerview.adapter = registerListener(
                ContentAdapter(
                    content,
                    related ?: emptyList(),
                    Application.shared.userManager.isFavorite(content!!),
                    ContentPaginator(
                        requireContext(), episodes!!, if (content!!.hasParentContent) content!!.group else ContentPaginator.Group.LIST,
                        content!!.isDescending)
                )
            )
        } else {
            startLoading()
        }
    }

    override fun onStop() {
        // Cancelling before the fragment stops keeps late callbacks away from a view that may be
        // torn down. Cancelled calls are ignored by the onFailure handlers.
        stopLoading()
        super.onStop()
    }

    //region Subscribers

    @Subscribe
    fun onAudioChange(event: AudioManager.ChangeEvent) {
        (binding.recyclerview.adapter as? ContentAdapter)?.let { adapter ->
            val selectedContent = adapter.selectedContent
            // Both the previously selected row and the now-current row are redrawn, so the old
            // item loses its playing state and the new one gains it.
            val currentContent = Application.shared.audioManager.currentContent
            selectedContent?.let { adapter.notifyItemChanged(it) }
            currentContent?.let { adapter.notifyItemChanged(it) }

        }
    }

    @Subscribe
    fun onAudioPlay(event: AudioManager.PlayEvent) {
        // Only the row of the content now playing is redrawn, and nothing happens when no content
        // is current.
        val currentContent = Application.shared.audioManager.currentContent
        currentContent?.let {
            (binding.recyclerview.adapter as? ContentAdapter)?.let { adapter ->
                adapter.notifyItemChanged(currentContent)
            }
        }
    }

    @Subscribe
    fun onProgressDidChange(event: HistoryManager.ProgressDidChangeEvent) {
        // Progress changes for other content are passed on too. The adapter is asked to refresh
        // that content, so matching rows are redrawn.
        if (event.content != null) {
            (binding.recyclerview.adapter as? ContentAdapter)?.notifyItemChanged(event.content!!)
        }
    }

    @Subscribe
    fun onDownloadUpdate(event: DownloadManager.UpdateEvent) {
        // An episode matches when the src fileUrl of its first media equals the event URL.
        // Episodes without media or a file URL are skipped.
        episodes?.forEach { content ->
            content.medias?.firstOrNull()?.src?.fileUrl?.let { url ->
                if (event.url == url) {
                    (binding.recyclerview.adapter as? ContentAdapter)?.notifyItemChanged(content)
                    // The toast reflects the status after the change. UNAVAILABLE means the file
                    // was removed, AVAILABLE means it was added, and any other status shows
                    // nothing.
                    val status = Application.shared.downloadManager.getStatus(url)
                    when (status) {
                        DownloadManager.Status.UNAVAILABLE -> Toast.makeText(requireContext(),
                            R.string.content_toast_removeDownload, Toast.LENGTH_SHORT).show()

                        DownloadManager.Status.AVAILABLE -> Toast.makeText(requireContext(),
                            R.string.content_toast_addDownload, Toast.LENGTH_SHORT).show()

                        else -> {}
                    }
                    // This non-local return leaves onDownloadUpdate after the first matching
                    // episode, so at most one row and one toast result per event.
                    return
                }
            }
        }
    }

    //endregion

    //region Listeners

    fun registerListener(adapter: ContentAdapter): ContentAdapter {
        // Each adapter created in this fragment goes through here, so every rebuilt list gets the
        // same handlers. The adapter is captured for row refreshes and favorite updates.
        adapter.setOnClickListener(object: ContentAdapter.OnClickListener {
            override fun onBack() {
                findNavController().navigateUp()
            }

            override fun onInfo() {
                val info = content!!
                // The flag tells InfoFragment whether the content belongs to a root item, meaning
                // its rootContentId is neither null nor 0.
                requireActivity().startActivityForResult(
                    SideActivity.createIntent(requireContext(), InfoFragment::class.java,
                        InfoFragment.createArguments(info, (info.rootContentId ?: 0L) != 0L)), 0)
            }

            override fun onClick(content: Content, progress: Progress?) {
                // Tapping the item this page already shows does nothing. Any other item opens a
                // new content page that carries the tapped row's progress.
                if (contentId != content.id) {
                    findNavController().safeNavigate(
                        R.id.action_content_to_content,
                        createArguments(content, progress)
                    )
                }
            }

            override fun onClick(section: PageSection) {
                // nop
            }

            override fun onToggleDownload(content: Content) {
                // Unauthenticated users are sent to the login screen instead, and no download
                // state changes.
                if (Application.shared.userManager.isAuthenticated) {
                    content.medias?.firstOrNull()?.src?.fileUrl?.let { url ->
                        if (Application.shared.downloadManager.getStatus(url) == DownloadManager.Status.UNAVAILABLE) {
                            Application.shared.downloadManager.add(url, content)
                        } else {
                            Application.shared.downloadManager.remove(url)
                        }
                        // The row is redrawn at once, and the DownloadManager.UpdateEvent later
                        // redraws it again and shows a toast.
                        adapter.notifyItemChanged(content)
                    }
                } else {
                    requireActivity().startActivityForResult(LoginHomeFragment.createIntent(requireContext()), 0)
                }
            }

            override fun onToggleFavorite(state: Boolean) {
                if (Application.shared.userManager.isAuthenticated) {
                    content?.let {
                        Application.shared.userManager.sendFavorite(state, it, object: UserManager.OnCompletionHandler {
                            override fun onComplete(success: Boolean) {
                                // The favorite state and the toast change only after the server
                                // reports success. A failure leaves the adapter unchanged. No toast
                                // is shown once the fragment has left its activity.
                                if (success) {
                                    adapter.setFavorite(state)
                                    Toast.makeText(
                                        context ?: return,
                                        if (state) {
                                            R.string.content_toast_addFavorite
                                        } else {
                                            R.string.content_toast_removeFavorite
                                        },
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        })
                    }
                } else {
                    requireActivity().startActivityForResult(LoginHomeFragment.createIntent(requireContext()), 0)
                }
            }

            override fun onTogglePlayPause(content: Content) {
                // Tapping the current item only pauses or resumes. Any other item starts playback
                // with a playlist built from this page's episodes, grouped by the tapped item's
                // group, plus the related sections.
                if (Application.shared.audioManager.currentContent?.id == content.id) {
                    if (Application.shared.audioManager.isPlaying) {
                        Application.shared.audioManager.pause()
                    } else {
                        Application.shared.audioManager.resume()
                    }
                } else {
                    val playlist = PlaylistBuilder(content)
                        .episodes(ContentPaginator(requireContext(), episodes ?: emptyList(), content.group))
                        .related(related)
                        .build()
                    Application.shared.audioManager.play(content, playlist)
                }
            }
        })

        return adapter
    }

    //endregion

    //region Loading

    private fun startLoading() {
        // A load already in flight, including the second request of a chained load, makes this a
        // no-op, so repeated onStart calls do not start duplicate requests.
        if (contentCall != null || episodesCall != null) {
            return
        }

        // The list is reset to an empty adapter and the progress bar is shown until one of the
        // callbacks below replaces it or shows the error layout.
        binding.recyclerview.adapter = registerListener(ContentAdapter(null, emptyList(), false, ContentPaginator(requireContext())))
        binding.progressbar.isVisible = true
        binding.layoutError.isVisible = false

        contentCall = Application.shared.networkManager.loadPageByContentIdentifier(contentId)
        contentCall!!.enqueue(object: Callback<PageIdentifierSet> {
            override fun onResponse(
                call: Call<PageIdentifierSet>,
                response: Response<PageIdentifierSet>
            ) {
                // An HTTP error status carries no body and is handled as the failure it is.
                if (!response.isSuccessful) {
                    onFailure(call, HttpException(response))
                    return
                }
                // A missing body or data section yields empty sections, no categories and a null
                // main content. That null content leads to the standalone branch with empty
                // episodes.
                val sections = response.body()?.data?.categoryContents ?: emptyList()
                val categories: List<Category> = response.body()?.data?.category ?: emptyList()
                val content = response.body()?.data?.mainContent

                // send category analytics
                if (categories.isNotEmpty()) {
                    // Category names are sent as one comma-joined string, for example "News,Drama"
                    // for two categories.
                    Application.shared.analyticsManager.send(categories.joinToString(",", transform = { category ->
                        category.name
                    }))
                }

                // has episodes?
                if (content?.hasParentContent == true) {
                    // The parent request is enqueued here, but contentCall is still cleared at the
                    // end of this method. From then on only episodesCall keeps startLoading
                    // blocked.
                    episodesCall =
                        Application.shared.networkManager.loadPageByParentIdentifier(content.parentContentId!!)
                    episodesCall!!.enqueue(object : Callback<PageParentSet> {
                        override fun onResponse(
                            call: Call<PageParentSet>,
                            response: Response<PageParentSet>
                        ) {
                            if (!response.isSuccessful) {
                                onFailure(call, HttpException(response))
                                return
                            }
                            val items = response.body()?.data?.items ?: emptyList()
                            episodes = items
                            // Each episode takes the main content's rootContent.
                            episodes!!.forEach { item -> item.rootContent = content.rootContent }
                            related = sections
                            // Setting content last means the setter sees the new episodes and
                            // related lists if it opens the confirm screen.
                            this@ContentFragment.content = content

                            binding.progressbar.isVisible = false
                            binding.recyclerview.adapter = registerListener(
                                ContentAdapter(
                                    content,
                                    related!!,
                                    Application.shared.userManager.isFavorite(content),
                                    ContentPaginator(
                                        requireContext(), episodes!!, content.group,
                                        content.isDescending
                                    )
                                )
                            )

                            // Clearing the field marks the chained load as finished, so a later
                            // startLoading can run again.
                            this@ContentFragment.episodesCall = null
                        }

                        override fun onFailure(call: Call<PageParentSet>, t: Throwable) {
                            // A cancel from stopLoading also lands here. It is ignored because
                            // stopLoading has already cleared the field and the view may be gone.
                            if (!call.isCanceled) {
                                binding.progressbar.isVisible = false
                                binding.layoutError.isVisible = true

                                this@ContentFragment.episodesCall = null
                            }
                        }
                    })
                } else {
                    // Without a parent, the only episode is the content itself. With no content,
                    // the episode list is empty and the adapter shows no main item.
                    episodes = content?.let { listOf(content) } ?: emptyList()
                    related = sections
                    this@ContentFragment.content = content

                    binding.progressbar.isVisible = false
                    binding.recyclerview.adapter = registerListener(
                        ContentAdapter(
                            content,
                            related!!,
                            if (content != null) Application.shared.userManager.isFavorite(content) else false,
                            ContentPaginator(
                                requireContext(), episodes!!, ContentPaginator.Group.LIST,
                                content?.isDescending ?: false
                            )
                        )
                    )
                }

                // This runs after both branches. It also runs when an episodes request is still
                // pending, which stays tracked by episodesCall alone.
                this@ContentFragment.contentCall = null

            }

            override fun onFailure(call: Call<PageIdentifierSet>, t: Throwable) {
                // An HTTP error status redirected from onResponse also arrives here, with a call
                // that is not cancelled, so it shows the error layout as a network failure does.
                if (!call.isCanceled) {
                    binding.progressbar.isVisible = false
                    binding.layoutError.isVisible = true

                    contentCall = null
                }
            }
        })
    }

    private fun stopLoading() {
        if (contentCall != null) {
            // Both calls are cancelled and cleared, so the next onStart can start a fresh load
            // when no content was stored.
            contentCall!!.cancel()
            contentCall = null
        }
        if (episodesCall != null) {
            episodesCall!!.cancel()
            episodesCall = null
        }
    }

    //endregion
}
