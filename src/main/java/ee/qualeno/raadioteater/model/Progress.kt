/*
 * Progress for one content item under a root content: a raw value, a percent, a finished flag and
 * an updated value.
 */
package ee.qualeno.raadioteater.model

import java.io.Serializable

data class Progress(
        val contentId: Long,
        val rootContentId: Long,
        val progress: Int,
        val progressPercent: Int,
        val finished: Boolean,
        val updated: Long
): Serializable
