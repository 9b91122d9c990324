/*
 * Alert shown when a login attempt ends unauthenticated while the network manager reports no
 * connection. Its OK button calls navigateUp to leave the dialog and return to the previous
 * destination.
 */
package ee.qualeno.raadioteater.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController
import ee.qualeno.raadioteater.R

class LoginNoConnectionFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            AlertDialog.Builder(requireContext())
                    .setTitle(getString(R.string.login_noConnection_title))
                    .setMessage(getString(R.string.login_noConnection_message))
                    .setPositiveButton(getString(R.string.login_noConnection_action_ok)) { _, _ ->
                        findNavController().navigateUp()
                    }
                    .create()
}
