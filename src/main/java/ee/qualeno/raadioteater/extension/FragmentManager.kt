package ee.qualeno.raadioteater.extension

import androidx.fragment.app.FragmentManager
import ee.qualeno.raadioteater.Application
import ee.qualeno.raadioteater.fragment.PrivacyDialogFragment

/**
 * Shows the privacy dialog if needed. Dismisses the existing Privacy dialog if it is no longer needed.
 */
fun FragmentManager.handlePrivacyDialogVisibility() {
    if (!Application.shared.preferences.privacyDialogCompleted) {
        // The tag lookup stops repeated calls from stacking a second dialog, as show registers
        // this same tag.
        if (findFragmentByTag(PrivacyDialogFragment.TAG) == null) {
            PrivacyDialogFragment.newInstance().show(this, PrivacyDialogFragment.TAG)
        }
    } else {
        (findFragmentByTag(PrivacyDialogFragment.TAG) as? PrivacyDialogFragment)?.dismissAllowingStateLoss()
    }
}
