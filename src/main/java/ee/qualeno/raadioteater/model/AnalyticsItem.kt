/*
 * Serializable, mutable tally of seconds and play count for one content id.
 */
package ee.qualeno.raadioteater.model

import java.io.Serializable

data class AnalyticsItem (
    val contentId: Long,
    var seconds: Long,
    var playCount: Long,
    val auth: Boolean,
    val offline: Boolean
): Serializable
