/*
 * Wraps the app's private shared-preferences file and records whether the privacy dialog has been
 * completed.
 */
package ee.qualeno.raadioteater

import android.content.Context
import android.content.SharedPreferences

class Preferences(val context: Context) {

    /**
     * Fetched again on each access rather than cached.
     */
    private val preferences: SharedPreferences
        get() = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    var privacyDialogCompleted: Boolean
        get() = preferences.getBoolean(PRIVACY_DIALOG_COMPLETED_KEY, false)
        set(value) {
            // apply writes asynchronously, and reads see the new value at once.
            preferences.edit().putBoolean(PRIVACY_DIALOG_COMPLETED_KEY, value).apply()
        }

    companion object {

        private const val PREFERENCES = "prefs"
        private const val PRIVACY_DIALOG_COMPLETED_KEY = "privacyDialogCompleted"
    }
}
