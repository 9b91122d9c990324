/*
 * Wraps a non-null PageParentData, so items are reached through data.items.
 */
package ee.qualeno.raadioteater.model

import java.io.Serializable

data class PageParentSet(val data: PageParentData) : Serializable
