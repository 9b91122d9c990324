/*
 * Asks whether to resume a content item from its saved progress or start it over. The caller
 * passes the content, the progress, the playlist and a cancellable flag through createArguments.
 * onCreateDialog reads them back from the fragment arguments. Each button starts playback through
 * the shared audio manager where needed, then navigates up to close the dialog.
 */
package ee.qualeno.raadioteater.fragment

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import ee.qualeno.raadioteater.Application
import ee.qualeno.raadioteater.R
import ee.qualeno.raadioteater.model.Content
import ee.qualeno.raadioteater.model.Progress

class ProgressConfirmFragment : DialogFragment() {
	companion object {
		private const val ARGUMENT_CONTENT = "content"
		private const val ARGUMENT_PROGRESS = "progress"
		private const val ARGUMENT_PLAYLIST = "playlist"
		private const val ARGUMENT_CANCELLABLE = "cancellable"

		/**
		 * cancellable defaults to true, so the cancel button appears unless the caller opts out.
		 */
		fun createArguments(content: Content, progress: Progress, playlist: ArrayList<Content>, cancellable: Boolean = true): Bundle {
			val arguments = Bundle()
			arguments.putSerializable(ARGUMENT_CONTENT, content)
			arguments.putSerializable(ARGUMENT_PROGRESS, progress)
			arguments.putSerializable(ARGUMENT_PLAYLIST, playlist)
			arguments.putBoolean(ARGUMENT_CANCELLABLE, cancellable)

			return arguments

		}

	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		// These casts throw if a key is missing, so the arguments must come from createArguments.
		val content = requireArguments().getSerializable(ARGUMENT_CONTENT) as Content
		val progress = requireArguments().getSerializable(ARGUMENT_PROGRESS) as Progress
		val playlist = requireArguments().getSerializable(ARGUMENT_PLAYLIST) as ArrayList<Content>
		// getBoolean yields false if the key is absent, which hides the cancel button.
		val cancellable = requireArguments().getBoolean(ARGUMENT_CANCELLABLE)

		val builder = MaterialAlertDialogBuilder(requireContext())
			.setTitle(getString(R.string.content_confirmResume_title))
			.setMessage(getString(R.string.content_confirmResume_message))
			.setPositiveButton(getString(R.string.content_confirmResume_action_progress)) { _, _ ->
				// Stored progress is in seconds, playback position in milliseconds
				Application.shared.audioManager.play(content, playlist, progress.progress * 1000L)
				// A stored progress of 90 starts playback at 90000 ms.
				findNavController().navigateUp()
			}
			.setNegativeButton(getString(R.string.content_confirmResume_action_start)) { _, _ ->
				Application.shared.audioManager.play(content, playlist)
				findNavController().navigateUp()
			}

		// Cancel only closes the dialog and starts no playback.
		if (cancellable) builder.setNeutralButton(getString(R.string.content_confirmResume_action_cancel)) { _, _ -> findNavController().navigateUp() }

		return builder.create()

	}

}
