/*
 * Shakes an EditText sideways by running a 10-pixel horizontal translation that cycles seven times
 * within half a second.
 */
package ee.qualeno.raadioteater.extension

import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.EditText

fun EditText.wobble() {
    val animation = TranslateAnimation(0f, 10f, 0f, 0f).apply {
        duration = 500
        interpolator = CycleInterpolator(7f)
    }
    startAnimation(animation)
}
