/*
 * Shows the heading and HTML description of a Content item passed in the fragment arguments, and
 * closes the hosting activity when the dismiss button is tapped. Callers build the arguments with
 * createArguments, because onCreateView and onViewCreated read both keys back through
 * requireArguments. The root flag decides whether the item's root content or the item itself
 * supplies the heading and the description. The view binding exists only between onCreateView and
 * onDestroyView.
 */
package ee.qualeno.raadioteater.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import ee.qualeno.raadioteater.R
import ee.qualeno.raadioteater.databinding.FragmentInfoBinding
import ee.qualeno.raadioteater.model.Content

class InfoFragment : Fragment() {

    companion object {

        private const val ARGUMENT_CONTENT = "content"
        private const val ARGUMENT_ROOT = "root"

        /**
         * Packs the item and the root flag under the keys read back in the life cycle methods.
         * With root set to true, the screen shows item.rootContent instead of the item's own
         * fields.
         */
        fun createArguments(item: Content, root: Boolean) : Bundle =
                Bundle().apply {
                    putSerializable(ARGUMENT_CONTENT, item)
                    putBoolean(ARGUMENT_ROOT, root)
                }
    }

    // ----------------------------------------------------------------------
    // region Binding
    // ----------------------------------------------------------------------

    private var _binding: FragmentInfoBinding? = null
    /**
     * Non-null view of _binding; it throws if used before onCreateView or after onDestroyView.
     */
    private val binding: FragmentInfoBinding get() = _binding!!

    private var _content: Content? = null
    /**
     * Throws if the arguments held no content, because getSerializable then returns null.
     */
    private val content: Content get() = _content!!

    // endregion

    // ----------------------------------------------------------------------
    // region Life cycle
    // ----------------------------------------------------------------------

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentInfoBinding.inflate(inflater, container, false)
        // Content is read here so that onViewCreated, which runs next, can use it.
        _content = requireArguments().getSerializable(ARGUMENT_CONTENT) as Content?
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The same flag also chooses the source of the description further down. Before parsing,
        // every "<a" tag is renamed to "<span", so the HTML parser builds no link spans from
        // anchors, and a null body is shown as empty text.
        val root = requireArguments().getBoolean(ARGUMENT_ROOT)

        super.onViewCreated(view, savedInstanceState)

        // Set the headings
        if (root) {
            // In root mode the title stays blank and the subtitle shows the root heading, or
            // nothing if there is no root content.
            binding.textviewTitle.text = ""
            binding.textviewSubtitle.text = content.rootContent?.heading ?: ""

        } else {
            // A null episode counts as 0. For episode 3 with subHeading "Part", the subtitle
            // becomes the format string with "%@" replaced by "3", followed by ". Part". The title
            // falls back to the item's own heading when it has no root content.
            if ((content.episode ?: 0) > 0) {
                val episodeSubTitle = content.subHeading ?: ""
                binding.textviewTitle.text = content.rootContent?.heading ?: content.heading
                binding.textviewSubtitle.text =
                        requireContext().getString(R.string.content_format_episode).replace("%@", (content.episode ?: 0).toString()) +
                        (if (episodeSubTitle.isEmpty()) "" else ". $episodeSubTitle")

            } else {
                // A non-episode item shows only its own heading, in the subtitle slot.
                binding.textviewTitle.text = ""
                binding.textviewSubtitle.text = content.heading
            }
        }

        // Set the description
        binding.textviewDescription.text = HtmlCompat.fromHtml(
            ((if (root) content.rootContent?.leadAndBody else content.leadAndBody) ?: "").replace("<a", "<span"),
            HtmlCompat.FROM_HTML_MODE_LEGACY)

        // Setup click listener
        binding.buttonDismiss.setOnClickListener { _ ->
            requireActivity().finish()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view is not kept alive; the binding getter throws
        // from here on.
        _binding = null
    }

    // endregion
}
