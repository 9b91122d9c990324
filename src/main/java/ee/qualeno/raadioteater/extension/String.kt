/*
 * Formats second counts as zero-padded clock strings and epoch seconds as month.year, and hashes
 * strings to lowercase hex SHA-1.
 */
package ee.qualeno.raadioteater.extension

import android.text.format.DateFormat
import java.security.MessageDigest
import java.util.Date
import kotlin.math.roundToInt

fun String.Companion.hoursMinutesAndSeconds(hoursMinutesAndSeconds: Float): String {
    // Seconds are rounded before splitting, e.g. 3725.4 gives 1 hour and 125 left over, so the
    // result is 01:02:05.
    val hours = hoursMinutesAndSeconds.roundToInt() / 3600
    val minutesAndSeconds = hoursMinutesAndSeconds.roundToInt() % 3600
    val minutes = minutesAndSeconds / 60
    val seconds = minutesAndSeconds % 60
    return if (hours > 0) {
        String.format("%02d:%02d:%02d", hours, minutes, seconds)
    } else {
        String.format("%02d:%02d", minutes, seconds)
    }
}

fun String.Companion.minutesAndSeconds(minutesAndSeconds: Float): String {
    // Minutes are not capped at 59, e.g. 3725 gives 62:05.
    val minutes = minutesAndSeconds.roundToInt() / 60
    val seconds = minutesAndSeconds.roundToInt() % 60
    return String.format("%02d:%02d", minutes, seconds)
}

fun String.Companion.monthAndYear(timeInterval: Long): String {
    // The input is in seconds and Date takes milliseconds.
    val date = Date(timeInterval * 1000)
    return DateFormat.format("MM", date).toString() + "." + DateFormat.format("yyyy", date).toString()
}

fun String.getSha1(): String {
        // Each digest byte becomes two hex digits, giving 40 characters.
        val bytes = MessageDigest.getInstance("SHA-1").digest(this.toByteArray())
        return bytes.joinToString("") {
            "%02x".format(it)
        }
    }
