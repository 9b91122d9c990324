/*
 * Holds a content item's heading, lead, body and photos, and derives display text, sort direction
 * and first-photo images from them.
 */
package ee.qualeno.raadioteater.model

import java.io.Serializable

data class RootContent(
    val seriesType: Int?,
    val contentOrder: Int?, // 1= descending, 2=ascending
    val heading: String,
    val lead: String?,
    val body: String?,
    val photos: List<Photo>?
) : Serializable {
    /**
     * Null when both parts are null or empty; otherwise the non-empty one, or the lead and body
     * joined by a newline.
     */
    val leadAndBody: String? get() {
        val lead = lead ?: ""
        val body = body ?: ""
        return if (lead.isNotEmpty() || body.isNotEmpty()) {
            when {
                lead.isEmpty() -> body
                body.isEmpty() -> lead
                else -> "$lead\n$body"
            }
        } else null
    }

    /**
     * A null order counts as ascending, so only an explicit 1 returns true.
     */
    fun isDescending(): Boolean = (contentOrder ?: CONTENT_ORDER_BY_ASCENDING) == CONTENT_ORDER_BY_DESCENDING

    /**
     * Strips paragraph tags and turns line-break tags into newlines; a null lead gives an empty
     * string.
     */
    val leading get() = (lead ?: "")
        .replace("<p>", "")
        .replace("</p>", "")
        .replace("<br />", "\n")

    val smallSquareImage get() = photos?.firstOrNull()?.getPhoto(listOf("17", "34", "6", "8"))

    val notificationSquareImage get() = photos?.firstOrNull()?.getPhoto(listOf("68", "67", "44"))

    companion object {
        const val CONTENT_ORDER_BY_DESCENDING = 1
        const val CONTENT_ORDER_BY_ASCENDING = 2
    }
}
