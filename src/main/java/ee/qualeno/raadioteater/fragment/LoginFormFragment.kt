/*
 * Email and password login screen inside the login navigation graph. The login button checks that
 * neither field is blank and then starts UserManager.authenticate. The outcome comes back as a
 * DidEndAuthenticatingEvent over EventBus, which is received only between onStart and onStop. On
 * that event the activity finishes if the user is now authenticated; otherwise it opens the
 * failure dialog or the no-connection dialog, depending on reachability. The back and login
 * buttons do nothing while an authentication is in progress.
 */
package ee.qualeno.raadioteater.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import ee.qualeno.raadioteater.Application
import ee.qualeno.raadioteater.R
import ee.qualeno.raadioteater.databinding.FragmentLoginFormBinding
import ee.qualeno.raadioteater.extension.safeNavigate
import ee.qualeno.raadioteater.extension.wobble
import ee.qualeno.raadioteater.manager.UserManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class LoginFormFragment : Fragment() {

    // ----------------------------------------------------------------------
    // region Binding
    // ----------------------------------------------------------------------

    private var _binding: FragmentLoginFormBinding? = null
    /**
     * Non-null view of _binding; valid only between onCreateView and onDestroyView.
     */
    private val binding: FragmentLoginFormBinding get() = _binding!!

    // endregion

    // ----------------------------------------------------------------------
    // region Life cycle
    // ----------------------------------------------------------------------

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentLoginFormBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setup click listeners
        binding.buttonDismiss.setOnClickListener {
            requireActivity().finish()
        }
        binding.buttonBack.setOnClickListener {
            // Leaving the form is blocked while authenticating, so the form is still here to
            // handle the result event.
            if (!Application.shared.userManager.isAuthenticating) {
                findNavController().safeNavigate(R.id.action_form_to_home, null)
            }
        }
        binding.buttonForgotPassword.setOnClickListener {
            requireActivity().startActivity(
                Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse("https://portal.example/register/recover")
                })
        }
        binding.buttonLogin.setOnClickListener {
            // Prevents a second authenticate call while one is pending. The email is checked
            // first, so if both fields are blank only the email field wobbles.
            if (!Application.shared.userManager.isAuthenticating) {
                val email = binding.edittextEmail.text.toString()
                val password = binding.edittextPassword.text.toString()
                if (email.isBlank()) {
                    binding.edittextEmail.wobble()
                } else if (password.isBlank()) {
                    binding.edittextPassword.wobble()
                } else {
                    Application.shared.userManager.authenticate(email, password)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding once the view is gone.
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        // Registered only while started; an event posted while this fragment is stopped is not
        // delivered to it.
        EventBus.getDefault().register(this)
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
    fun onDidEndAuthenticating(event: UserManager.DidEndAuthenticatingEvent) {
        // Success is checked first. Otherwise reachability separates rejected credentials (failure
        // dialog) from a network problem (no-connection dialog).
        if (Application.shared.userManager.isAuthenticated) {
            requireActivity().finish()

        } else if (Application.shared.networkManager.isReachable()) {
            findNavController().safeNavigate(R.id.action_form_to_failure, null)

        } else {
            findNavController().safeNavigate(R.id.action_form_to_no_connection, null)
        }
    }

    // endregion
}
