/*
 * Runs a search screen that shows a home list from the main-category request while the query is
 * blank and a results list from a search request otherwise, both in the same RecyclerView. Text
 * entry, the keyboard search action and taps on the field's left and right icons all go to
 * onPerformSearch. onPerformSearch picks between a category or topic id and a text query and swaps
 * the adapter when the response arrives. The in-flight calls are held in fields, so a new search
 * can cancel the old one and onStop can cancel both. The adapters are also fields, so they outlive
 * the view and onStart can reattach results after the view is rebuilt.
 */
package ee.qualeno.raadioteater.fragment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import ee.qualeno.raadioteater.Application
import ee.qualeno.raadioteater.R
import ee.qualeno.raadioteater.adapter.SearchHomeAdapter
import ee.qualeno.raadioteater.adapter.SearchResultsAdapter
import ee.qualeno.raadioteater.databinding.FragmentSearchBinding
import ee.qualeno.raadioteater.extension.safeNavigate
import ee.qualeno.raadioteater.model.Content
import ee.qualeno.raadioteater.model.PageCategorySet
import ee.qualeno.raadioteater.model.SearchSet
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchFragment : Fragment() {
    companion object {
        /**
         * Index into the compound-drawables array, which is ordered left, top, right, bottom, so 0
         * is left and 2 is right.
         */
        private const val DRAWABLE_LEFT_INDEX = 0
        private const val DRAWABLE_RIGHT_INDEX = 2
    }

    private var _binding: FragmentSearchBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * Non-null only while the home request is in flight, and startLoading uses it as a guard
     * against starting a second one.
     */
    private var homeCall: Call<PageCategorySet>? = null
    private var homeAdapter: SearchHomeAdapter? = null

    private var resultsCall: Call<SearchSet>? = null
    /**
     * Kept after the view is destroyed; null means the blank-query home list should be shown
     * instead.
     */
    private var resultsAdapter: SearchResultsAdapter? = null

    /**
     * Needs the view to exist because it goes through binding; setting the text also fires
     * afterTextChanged, so the clear icon appears.
     */
    fun search(query: String) {
        binding.edittextSearch.setText(query, TextView.BufferType.EDITABLE)
        onPerformSearch(query)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentSearchBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.recyclerview.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        // Starts with no adapter so that onStart can choose between reattaching results and
        // loading the home list.
        binding.recyclerview.adapter = null

        binding.edittextSearch
            .setCompoundDrawablesWithIntrinsicBounds(
                android.R.drawable.ic_menu_search, 0, 0, 0
            )

        binding.edittextSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // Shows the clear icon on the right only while the text is non-blank, which is what
            // lets rightDrawableClicked report a hit.
            override fun afterTextChanged(s: Editable?) {
                val drawables = binding.edittextSearch.compoundDrawables
                if (s == null || s.isBlank()) {
                    drawables[DRAWABLE_RIGHT_INDEX] = null
                    // This call replaces all four drawables, leaving only the search icon on the
                    // left.
                    binding.edittextSearch.setCompoundDrawablesWithIntrinsicBounds(
                        android.R.drawable.ic_menu_search, 0, 0, 0
                    )
                } else {
                    binding.edittextSearch.setCompoundDrawablesWithIntrinsicBounds(
                        android.R.drawable.ic_menu_search,
                        0,
                        android.R.drawable.ic_menu_close_clear_cancel,
                        0
                    )
                }
            }
        })

        binding.edittextSearch.setOnEditorActionListener { _, actionId, _ ->
            // Handle keyboard search action.
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    onPerformSearch(binding.edittextSearch.text.toString())
                    true
                }
                else -> {
                    false
                }
            }
        }

        // Consumes only an ACTION_UP that lands on an icon; returning false otherwise leaves
        // normal cursor placement and focus handling to the EditText.
        binding.edittextSearch.setOnTouchListener { v, event ->
            v.performClick()
            return@setOnTouchListener when (event.action) {
                MotionEvent.ACTION_UP -> {
                    when {
                        // Handle drawable right click.
                        rightDrawableClicked(event) -> {
                            // Emptying the text removes the clear icon; passing false keeps the
                            // keyboard open and brings back the home list.
                            binding.edittextSearch.setText("")
                            onPerformSearch("", false)
                            true
                        }

                        // Handle drawable left click.
                        leftDrawableClicked(event) -> {
                            onPerformSearch(binding.edittextSearch.text.toString())
                            true
                        }
                        else -> {
                            false
                        }
                    }
                }
                else -> {
                    false
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Start load if there is no data.
        if (binding.recyclerview.adapter == null) {
            if (resultsAdapter != null) {
                binding.recyclerview.adapter = resultsAdapter
            } else {
                startLoading()
            }
        }
    }

    override fun onStop() {
        // Cancelling here means no response callback can touch the binding after the fragment
        // stops.
        stopLoading()

        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the binding is dropped; the adapters stay in their fields for the next view.
        _binding = null
    }

    // Search

    private fun onPerformSearch(query: String, hideKeyboard: Boolean = true) {
        // Hide keyboard or show it again if focused.
        if (hideKeyboard) {
            // currentFocus only serves to check whether anything is focused, and its window token
            // is what hideSoftInputFromWindow needs.
            val view = requireActivity().currentFocus
            if (view != null) {
                val imm =
                    requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(view.windowToken, 0)
            }
        } else {
            if (requireActivity().currentFocus != null) {
                val imm =
                    requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.showSoftInput(binding.edittextSearch, 0)
            }
        }

        // Search unless query is blank.
        if (query.isBlank()) {
            // homeAdapter may still be null if the home request has not finished; in that case its
            // response attaches the home list later, because the current adapter will not be a
            // SearchResultsAdapter.
            resultsAdapter = null
            binding.recyclerview.adapter = homeAdapter
        } else {
            // Check if query is on pre-categories, else just search it.
            var categoryId = SearchHomeAdapter.CATEGORIES.firstOrNull { it.title == query }?.id ?: 0L
            // Titles must match exactly, and topics are checked after categories, so a title found
            // in both uses the topic's id. An id of 0 counts as no match and falls back to a text
            // search.
            SearchHomeAdapter.TOPICS.firstOrNull { it.title == query }?.let { categoryId = it.id }

            // Only the newest query's response should replace the list, so the earlier call is
            // cancelled first.
            if (resultsCall != null) {
                resultsCall?.cancel()
                resultsCall = null
            }

            resultsCall = if (categoryId != 0L) {
                Application.shared.networkManager.search(categoryId)
            } else {
                Application.shared.networkManager.search(query)
            }

            resultsCall?.enqueue(object : Callback<SearchSet> {
                override fun onResponse(
                    call: Call<SearchSet>,
                    response: Response<SearchSet>
                ) {
                    // A missing body, such as on an error status, yields an empty results list
                    // rather than the home list.
                    val content = response.body()?.audio?.contents ?: listOf()
                    val searchResultsAdapter = SearchResultsAdapter(content)
                    searchResultsAdapter.setOnClickListener(object : SearchResultsAdapter.OnClickListener {
                        override fun onClick(content: Content) {
                            findNavController().safeNavigate(
                                R.id.action_search_to_content,
                                ContentFragment.createArguments(content)
                            )
                        }
                    })
                    resultsAdapter = searchResultsAdapter
                    binding.recyclerview.adapter = resultsAdapter
                    // Clearing the field lets stopLoading and the next search skip the cancel.
                    resultsCall = null
                }

                override fun onFailure(call: Call<SearchSet>, t: Throwable) {
                    // A cancelled call's field was already cleared, and may now hold a newer call.
                    if (!call.isCanceled) {
                        resultsCall = null
                    }
                }
            })
        }
    }

    // Gesture

    private fun rightDrawableClicked(event: MotionEvent): Boolean {
        // The hit area is measured back from the right edge. For example, width 1000, drawable
        // width 48 and paddingRight 16 give the range 936 to 984. Only x is checked, so a tap at
        // any height inside that column counts.
        val drawableRight = binding.edittextSearch.compoundDrawables[DRAWABLE_RIGHT_INDEX]
        if (drawableRight != null) {
            val left =
                binding.edittextSearch.width - drawableRight.bounds.width() - binding.edittextSearch.paddingRight
            val right = left + drawableRight.bounds.width()
            return (left <= event.x && event.x <= right)
        }
        return false
    }

    private fun leftDrawableClicked(event: MotionEvent): Boolean {
        val drawableLeft = binding.edittextSearch.compoundDrawables[DRAWABLE_LEFT_INDEX]
        if (drawableLeft != null) {
            // The hit area starts at the left padding. For example, paddingLeft 16 and drawable
            // width 48 accept x values from 16 to 64.
            val left = binding.edittextSearch.paddingLeft
            val right = left + drawableLeft.bounds.width()
            return (left <= event.x && event.x <= right)
        }
        return false
    }

    // Data load

    private fun startLoading() {
        // Start the pages call if we have none.
        if (homeCall == null) {
            // The guard skips a new request while one is still in flight.
            homeCall = Application.shared.networkManager.loadMainCategory()
            homeCall?.enqueue(object : Callback<PageCategorySet> {
                override fun onResponse(
                    call: Call<PageCategorySet>,
                    response: Response<PageCategorySet>
                ) {
                    val pageCategorySet = response.body()
                    val sections = pageCategorySet?.data?.category?.frontPage ?: listOf()
                    // Uses the data of the first portrait section; if there is none, the adapter
                    // receives null.
                    val section = sections.firstOrNull { it.isPortrait }?.data
                    homeAdapter = SearchHomeAdapter(section)
                    homeAdapter?.setOnClickListener(object : SearchHomeAdapter.OnClickListener {
                        override fun onClick(content: Content) {
                            findNavController().safeNavigate(
                                R.id.action_search_to_content,
                                ContentFragment.createArguments(content)
                            )
                        }

                        // A tag tap fills the field and searches, the same as the public search
                        // method.
                        override fun onClick(tag: String) {
                            binding.edittextSearch.setText(tag, TextView.BufferType.EDITABLE)
                            onPerformSearch(tag)
                        }
                    })
                    // If a search finished while the home list was loading, its results stay on
                    // screen.
                    if (binding.recyclerview.adapter !is SearchResultsAdapter) {
                        binding.recyclerview.adapter = homeAdapter
                    }
                    homeCall = null
                }

                override fun onFailure(call: Call<PageCategorySet>, t: Throwable) {
                    if (!call.isCanceled) {
                        homeCall = null
                    }
                }
            })
        }
    }

    /**
     * Cancelled calls report through onFailure, where the isCanceled checks leave these
     * just-cleared fields alone.
     */
    private fun stopLoading() {
        // Cancel loading calls.
        if (homeCall != null) {
            homeCall?.cancel()
            homeCall = null
        }

        if (resultsCall != null) {
            resultsCall?.cancel()
            resultsCall = null
        }
    }
}
