/*
 * Holds the content items of an audio search result in one serializable list.
 */
package ee.qualeno.raadioteater.model

import java.io.Serializable

data class SearchAudio(
    val contents: List<Content>
) : Serializable
