/*
 * Groups a required main Content with nullable lists of related contents and categories.
 */
package ee.qualeno.raadioteater.model

import java.io.Serializable

data class PageIdentifierData(
        val mainContent: Content,
        val categoryContents: List<Content>?,
        val category: List<Category>?
) : Serializable
