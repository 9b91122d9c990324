/*
 * Getters prefix "https:" to the stored file and dash values, staying null when a value is absent.
 */
package ee.qualeno.raadioteater.model

import java.io.Serializable

data class MediaSource(
    val file: String?,
    val dash: String?
): Serializable {
    val dashUrl get() = dash?.let { "https:$it" }
    val fileUrl get() = file?.let { "https:$it" }
}
