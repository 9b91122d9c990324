/*
 * Top-level search result holding only its audio part, serializable as a whole.
 */
package ee.qualeno.raadioteater.model

import java.io.Serializable

data class SearchSet(
    val audio: SearchAudio
) : Serializable
