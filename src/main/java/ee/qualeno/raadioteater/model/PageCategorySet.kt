/*
 * Outer holder whose data may be null, so callers must check it before reaching category.
 */
package ee.qualeno.raadioteater.model

import java.io.Serializable

data class PageCategorySet(val data: PageCategoryData?) : Serializable
