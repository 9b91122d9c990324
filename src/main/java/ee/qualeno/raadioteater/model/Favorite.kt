/*
 * Serializable reference to a favorite by its root content id.
 */
package ee.qualeno.raadioteater.model

import java.io.Serializable

data class Favorite (
    val rootContentId: Long
): Serializable
