/*
 * Wraps one optional photo URL that may be null; the class is Serializable.
 */
package ee.qualeno.raadioteater.model

import java.io.Serializable

data class PhotoType(
    val url: String?
) : Serializable
