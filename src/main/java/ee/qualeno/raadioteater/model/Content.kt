/*
 * Serializable content item whose getters derive images, text and pagination grouping from
 * optional fields, returning null or defaults instead of failing. Because rootContent is a var,
 * group, isDescending and mainImage follow whatever root content was last assigned.
 */
package ee.qualeno.raadioteater.model

import ee.qualeno.raadioteater.util.ContentPaginator

import java.io.Serializable

data class Content(
    val id: Long,
    val heading: String,
    val subHeading: String?,
    val medias: List<Media>?,
    val parentContentId: Long?,
    val parentContentHeading: String?,
    val rootContentId: Long?,
    val photos: List<Photo>?,
    val verticalPhotos: List<Photo>?,
    val lead: String?,
    val body: String?,
    val scheduleStart: Long?,
    val season: Int?,
    val type: String?,
    val episode: Int?,
    var rootContent: RootContent?,
    val pageType: String?,
    val category: List<Category>?,
    val vodSiteContent: String?,
): Serializable {
    companion object {
        const val TYPE_SERIES = "series"
    }
    val hasMedia get() = null != medias?.firstOrNull()
    /**
     * Zero counts as no parent, the same as null.
     */
    val hasParentContent get() = null != parentContentId && 0L != parentContentId
    fun isSeries() = type == TYPE_SERIES
    val isDescending get() = rootContent?.isDescending() ?: false
    /**
     * Maps rootContent seriesType 2 to SEASONAL and 5 to LIST; any other value, or a missing
     * rootContent, falls back to CHRONOLOGICAL.
     */
    val group: ContentPaginator.Group
        get() = when {
            rootContent?.seriesType == 2 -> ContentPaginator.Group.SEASONAL
            rootContent?.seriesType == 5 -> ContentPaginator.Group.LIST
            else -> ContentPaginator.Group.CHRONOLOGICAL
        }
    /**
     * Joins with a newline only when both parts are non-empty; lead "A" with a null body gives
     * "A", and both empty gives null.
     */
    val leadAndBody: String?
        get() {
            val lead = this.lead.orEmpty()
            val body = this.body.orEmpty()
            return if(lead.isEmpty() && body.isEmpty()) null
            else if(lead.isEmpty()) body
            else if(body.isEmpty()) lead
            else "$lead\n$body"
        }
    /**
     * Only paragraph and break tags are handled; any other markup stays in the text.
     */
    val leading: String get() = lead.orEmpty().replace("<p>", "").replace("</p>", "").replace("<br />", "\n")
    /**
     * Vertical photos are used only when photos is null; an empty photos list gives null.
     */
    val largeSquareImage: String?
        get() = (photos ?: verticalPhotos)?.firstOrNull()?.getPhoto(listOf("2", "17", "34", "2"))
    val smallSquareImage: String?
        get() = (photos ?: verticalPhotos)?.firstOrNull()?.getPhoto(listOf("17", "34", "6", "8"))
    val notificationSquareImage: String?
        get() = photos?.firstOrNull()?.getPhoto(listOf("68", "67", "44"))
    val smallPortraitImage: String?
        get() = (photos ?: verticalPhotos)?.firstOrNull()?.getPhoto(listOf("80", "60"))
    /**
     * Prefers the root content's small square image over this item's own.
     */
    val mainImage: String?
        get() = rootContent?.smallSquareImage ?: smallSquareImage
}
