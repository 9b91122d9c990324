/*
 * Wraps exactly one non-null PageCategory under the category field.
 */
package ee.qualeno.raadioteater.model

import java.io.Serializable

data class PageCategoryData(
        val category: PageCategory
) : Serializable
