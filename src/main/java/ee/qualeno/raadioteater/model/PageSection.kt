/*
 * Describes one headed row of Content; computed flags expose highTimeline as isPortrait and report
 * empty header fields.
 */
package ee.qualeno.raadioteater.model

import java.io.Serializable

data class PageSection(
        val header: String,
        val headerUrl: String,
        val data: List<Content>,
        val highTimeline: Boolean = false
)
    : Serializable {
    val isPortrait: Boolean
        get() = highTimeline
    /**
     * True only when both strings are empty; a URL without a title is still treated as having a
     * header.
     */
    val isWithoutHeader: Boolean
        get() = header.isEmpty() && headerUrl.isEmpty()
    val isWithoutUrl:Boolean
        get() = headerUrl.isEmpty()

    companion object {
        const val PROGRESS = "Jätka kuulamist"
    }
}
