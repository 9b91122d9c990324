/*
 * Alert shown when a login attempt fails while the network is reachable. Its single OK button
 * calls navigateUp, which takes the user back from this dialog to the previous destination.
 */
package ee.qualeno.raadioteater.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController
import ee.qualeno.raadioteater.R

class LoginFailureFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.login_failure_title))
            .setMessage(getString(R.string.login_failure_message))
            .setPositiveButton(getString(R.string.login_failure_action_ok)) { _, _ ->
                findNavController().navigateUp()
            }
            .create()
}
