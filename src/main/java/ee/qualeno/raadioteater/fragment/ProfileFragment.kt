/*
 * Shows the profile screen: a list whose entries open downloads, favorites or history, a
 * login/logout button, a privacy text with clickable links and the app version. Signed-out users
 * who tap a list entry or the user button get the login activity instead. While started, it
 * subscribes to user change events on the default EventBus and redraws the user area on each one.
 * It also redraws once on start, so changes made while stopped still show.
 */
package ee.qualeno.raadioteater.fragment

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import ee.qualeno.raadioteater.Application
import ee.qualeno.raadioteater.BuildConfig
import ee.qualeno.raadioteater.R
import ee.qualeno.raadioteater.adapter.ProfileAdapter
import ee.qualeno.raadioteater.databinding.FragmentProfileBinding
import ee.qualeno.raadioteater.extension.safeNavigate
import ee.qualeno.raadioteater.manager.UserManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ProfileFragment : Fragment() {
	private var _binding: FragmentProfileBinding? = null
	/**
	 * Throws IllegalStateException if read before onCreateView or after onDestroyView.
	 */
	private val binding get() = checkNotNull(_binding)

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		_binding = FragmentProfileBinding.inflate(inflater, container, false)
		return binding.root
	}

	override fun onViewCreated(fragmentView: View, savedInstanceState: Bundle?) {
		val adapter = ProfileAdapter(requireContext())

		super.onViewCreated(fragmentView, savedInstanceState)

		adapter.setOnClickListener(
			object: ProfileAdapter.OnClickListener {
				// List positions other than the three matched below do nothing.
				override fun onClick(position: Int) {
					// User must be logged in:
					if (Application.shared.userManager.isAuthenticated) {
						// User is logged in, so allow access to the following pages:
						when (position) {
							ProfileAdapter.POSITION_DOWNLOADS -> findNavController().safeNavigate(R.id.action_profile_to_downloads)
							ProfileAdapter.POSITION_FAVORITES -> findNavController().safeNavigate(R.id.action_profile_to_favorites)
							ProfileAdapter.POSITION_HISTORY -> findNavController().safeNavigate(R.id.action_profile_to_history)
						}

					} else requireActivity().startActivityForResult(LoginHomeFragment.createIntent(requireContext()), 0)
				}

			}

		)

		binding.recyclerview.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
		binding.recyclerview.adapter = adapter

		binding.buttonUser.setOnClickListener {
			// Signed in leads to the logout screen; signed out starts the login activity with
			// request code 0.
			if (Application.shared.userManager.isAuthenticated) findNavController().safeNavigate(R.id.action_profile_to_logout)
			else requireActivity().startActivityForResult(LoginHomeFragment.createIntent(requireContext()), 0)
		}

		binding.privacyPolicyText.movementMethod = LinkMovementMethod.getInstance()
		// The "%@" placeholder is replaced by plain text, not by format arguments, with the build's
		// version name.
		binding.textviewInfo.text = getString(R.string.profile_format_info).replace("%@", BuildConfig.VERSION_NAME)
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// Drops the binding so the destroyed view hierarchy is not kept alive.
		_binding = null
	}

	override fun onStart() {
		super.onStart()
		EventBus.getDefault().register(this)

		// Calls the handler directly with a fresh event so the UI matches the current state
		// without waiting for a posted change.
		onChangeUser(UserManager.ChangeEvent())
	}

	override fun onStop() {
		// Unregistering here, before onDestroyView clears the binding, keeps the handler from
		// running without a view.
		EventBus.getDefault().unregister(this)
		super.onStop()
	}

	@Subscribe
	fun onChangeUser(event: UserManager.ChangeEvent) {
		// Signed in shows the divider, the user's name and the logout label. Signed out hides the
		// divider, clears the name and shows the login label.
		if (Application.shared.userManager.isAuthenticated) {
			binding.divider.visibility = View.VISIBLE
			binding.textviewUser.text = Application.shared.userManager.name
			binding.buttonUser.setText(R.string.profile_action_logout)

		} else {
			binding.divider.visibility = View.GONE
			binding.textviewUser.text = ""
			binding.buttonUser.setText(R.string.profile_action_login)
		}
	}

}
