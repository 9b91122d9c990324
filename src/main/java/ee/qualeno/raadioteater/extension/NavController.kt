/*
 * Navigates by action id only when the current destination defines that action, and otherwise does
 * nothing.
 */
package ee.qualeno.raadioteater.extension

import android.os.Bundle
import androidx.navigation.NavController

fun NavController.safeNavigate(actionId: Int, args: Bundle? = null) {
    if (currentDestination?.getAction(actionId) != null) {
        navigate(actionId, args)
    }
}
