/*
 * Entry screen of the login flow, with three actions. Dismiss finishes the hosting activity, and
 * new account opens the registration page through an ACTION_VIEW intent. Login moves to the form
 * destination of the login graph. The companion createIntent builds the intent that opens this
 * flow in a SideActivity.
 */
package ee.qualeno.raadioteater.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import ee.qualeno.raadioteater.R
import ee.qualeno.raadioteater.SideActivity
import ee.qualeno.raadioteater.databinding.FragmentLoginHomeBinding
import ee.qualeno.raadioteater.extension.safeNavigate
import ee.qualeno.raadioteater.util.NavigationFragment

class LoginHomeFragment : Fragment() {

    companion object {

        fun createIntent(context: Context) : Intent {
            // SideActivity receives a NavigationFragment built from graph_login, so the whole
            // login flow runs inside that activity.
            return SideActivity.createIntent(context, NavigationFragment.create(R.navigation.graph_login))
        }
    }

    // ----------------------------------------------------------------------
    // region Binding
    // ----------------------------------------------------------------------

    private var _binding: FragmentLoginHomeBinding? = null
    /**
     * Non-null view of _binding; valid only between onCreateView and onDestroyView.
     */
    private val binding: FragmentLoginHomeBinding get() = _binding!!

    // endregion

    // ----------------------------------------------------------------------
    // region Life cycle
    // ----------------------------------------------------------------------

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentLoginHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setup click listeners
        binding.buttonDismiss.setOnClickListener {
            requireActivity().finish()
        }
        // The page opens in whatever app handles an ACTION_VIEW web URI, outside this activity.
        binding.buttonNewAccount.setOnClickListener {
            requireActivity().startActivity(
                Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse("https://portal.example/register")
                })
        }
        binding.buttonLogin.setOnClickListener {
            // Moves to the email and password form.
            findNavController().safeNavigate(R.id.action_home_to_form, null)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the view is not held after it is destroyed.
        _binding = null
    }

    // endregion
}
