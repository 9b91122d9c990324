/*
 * Asks the user to confirm logging out. "Yes" clears the user state through UserManager.clear and
 * then navigates up; "no" only navigates up. Both buttons therefore leave the dialog the same way.
 */
package ee.qualeno.raadioteater.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController
import ee.qualeno.raadioteater.Application
import ee.qualeno.raadioteater.R

class LogoutConfirmFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            AlertDialog.Builder(requireContext())
                    .setTitle(getString(R.string.profile_confirmLogout_title))
                    .setMessage(getString(R.string.profile_confirmLogout_message))
                    .setPositiveButton(getString(R.string.profile_confirmLogout_action_yes)) { _, _ ->
                        Application.shared.userManager.clear()
                        // Runs after clear, so the user state is already cleared by the time the
                        // dialog is left.
                        findNavController().navigateUp()
                    }
                    .setNegativeButton(getString(R.string.profile_confirmLogout_action_no)) { _, _ ->
                        findNavController().navigateUp()
                    }
                    .create()
}
