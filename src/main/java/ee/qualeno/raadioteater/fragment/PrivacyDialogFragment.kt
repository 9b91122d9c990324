/*
 * Shows a privacy notice that the user cannot dismiss by back press, outside touch or cancel. Only
 * the neutral button closes it with consent: it marks the dialog as completed in preferences and
 * enables analytics tracking. The positive button's click handler is replaced once the dialog is
 * shown, so it opens the privacy link and leaves the dialog up.
 */
package ee.qualeno.raadioteater.fragment

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import ee.qualeno.raadioteater.Application
import ee.qualeno.raadioteater.R

class PrivacyDialogFragment : DialogFragment() {

	companion object {
		const val TAG = "PrivacyDialogFragment"

		fun newInstance(): PrivacyDialogFragment {
			return PrivacyDialogFragment()
		}
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		// The key listener returns true for the back key's ACTION_UP, so that event is consumed
		// instead of closing the dialog.
		val dialog = MaterialAlertDialogBuilder(requireContext())
			.setTitle(R.string.privacy_title)
			.setMessage(R.string.privacy_message)
			.setCancelable(false)
			.setNeutralButton(R.string.privacy_ok) { _, _ ->
				Application.shared.preferences.privacyDialogCompleted = true
				Application.shared.analyticsManager.setTrackingEnabled(true)
			}
			.setPositiveButton(R.string.privacy_neutral) { _, _ -> }
			.setOnKeyListener { _, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP }
			.create()

		// Buttons exist only after the dialog is shown, so the override must happen in this
		// listener.
		dialog.setOnShowListener  {
			// The positive button opens the privacy link without closing the dialog
			dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
				try {
					val url = dialog.context.resources.getString(R.string.privacy_link)
					val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					dialog.context.startActivity(intent)

				} catch (exception: Exception) {
					val message = dialog.context.resources.getString(R.string.error_opening_privacy_link)
					Toast.makeText(dialog.context, message, Toast.LENGTH_SHORT).show()
				}
			}

			// Lets touches outside the dialog window reach the windows behind it.
			dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
		}
		dialog.setCanceledOnTouchOutside(false)

		return dialog
	}

}
