/*
 * Serializable media wrapper whose source may be null.
 */
package ee.qualeno.raadioteater.model

import java.io.Serializable

data class Media(
    val src: MediaSource?
): Serializable
