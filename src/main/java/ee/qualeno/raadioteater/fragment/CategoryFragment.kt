/*
 * Shows the items of one page section in a list, loading them over the network each time the
 * fragment starts and cancelling the request when it stops. The section arrives as a serializable
 * argument built by createArguments and is read back in onCreateView. startLoading switches
 * between the progress bar, the list and the error layout, and holds at most one request in the
 * call field. On success it builds a PageSection from the section's header and the fetched items;
 * tapping an item opens the content screen and the back callback navigates up.
 */
package ee.qualeno.raadioteater.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import ee.qualeno.raadioteater.Application
import ee.qualeno.raadioteater.R
import ee.qualeno.raadioteater.adapter.CategoryAdapter
import ee.qualeno.raadioteater.databinding.FragmentCategoryBinding
import ee.qualeno.raadioteater.extension.safeNavigate
import ee.qualeno.raadioteater.model.Content
import ee.qualeno.raadioteater.model.PageCategorySet
import ee.qualeno.raadioteater.model.PageSection
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class CategoryFragment : Fragment() {

    companion object {

        private const val ARGUMENT_SECTION = "section"

        fun createArguments(section: PageSection): Bundle {
            val arguments = Bundle()
            arguments.putSerializable(ARGUMENT_SECTION, section)
            return arguments
        }

    }

    private var _binding: FragmentCategoryBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any read outside that span throws.
     */
    private val binding get() = _binding!!

    private var _section: PageSection? = null
    /**
     * Throws if read before onCreateView or if the arguments held no section.
     */
    private val section get() = _section!!
    private var call: Call<PageCategorySet>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCategoryBinding.inflate(inflater, container, false)
        // A missing argument leaves _section null, so the first read of section in startLoading
        // throws.
        _section = requireArguments().getSerializable(ARGUMENT_SECTION) as PageSection?
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.recyclerview.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        binding.layoutError.isGone = true
        binding.progressbar.isGone = true
        // Retry works only after a failure, because only onFailure clears call.
        binding.buttonRetry.setOnClickListener { startLoading() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        // Loading starts on every start, so coming back from the content screen triggers a new
        // request.
        startLoading()
    }

    override fun onStop() {
        // Cancelling here means the callback sees a canceled call and leaves the views alone.
        stopLoading()
        super.onStop()
    }

    private fun startLoading() {
        // Only one request at a time. call stays set until stopLoading or a failure clears it.
        if (call == null) {
            binding.progressbar.isGone = false
            binding.recyclerview.isGone = true
            binding.layoutError.isGone = true
            // Slashes are trimmed from both ends, e.g. "/a/b/" becomes "a/b".
            call = Application.shared.networkManager.loadPageByCategory(section.headerUrl.trim('/'))
            call!!.enqueue(object : Callback<PageCategorySet> {
                override fun onResponse(call: Call<PageCategorySet>, response: Response<PageCategorySet>) {
                    // An HTTP error status carries no body and is handled as the failure it is.
                    if (!response.isSuccessful) {
                        onFailure(call, HttpException(response))
                        return
                    }
                    val category = response.body()
                    // A missing level in the body gives an empty list, not the error layout.
                    val contents = category?.data?.category?.items ?: emptyList()
                    // Header and URL come from the argument section; only the item list comes from
                    // the response.
                    val pageSection = PageSection(this@CategoryFragment.section.header, this@CategoryFragment.section.headerUrl, contents)

                    binding.progressbar.isGone = true
                    binding.recyclerview.isGone = false

                    // The adapter is replaced only when its section is not equal to the new one,
                    // so a reload with equal data keeps the existing adapter.
                    if (binding.recyclerview.adapter == null || (binding.recyclerview.adapter as CategoryAdapter).section != pageSection) {
                        val adapter = CategoryAdapter(pageSection).also {
                            it.setOnClickListener(object : CategoryAdapter.OnClickListener {
                                override fun onBack() {
                                    findNavController().navigateUp()
                                }
                                override fun onClick(item: Content) {
                                    findNavController().safeNavigate(R.id.action_category_to_content, ContentFragment.createArguments(item))
                                }
                            })
                        }
                        binding.recyclerview.adapter = adapter
                    }
                }
                override fun onFailure(call: Call<PageCategorySet>, t: Throwable) {
                    // A cancel from stopLoading also arrives here; it is ignored because
                    // stopLoading has already cleared call.
                    if (!call.isCanceled) {
                        binding.progressbar.isGone = true
                        binding.layoutError.isGone = false
                        // Cleared so the retry button can start a new request.
                        this@CategoryFragment.call = null
                    }
                }
            })
        }
    }

    private fun stopLoading() {
        // Clearing call lets the next onStart send a fresh request.
        call?.cancel()
        call = null
    }

}
