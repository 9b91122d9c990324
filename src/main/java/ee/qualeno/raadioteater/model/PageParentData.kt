/*
 * Holds a non-null list of Content items, which may still be empty.
 */
package ee.qualeno.raadioteater.model

import java.io.Serializable

data class PageParentData(
        val items: List<Content>
) : Serializable
