/*
 * Holds a category page's optional front-page sections and content items; both lists are nullable.
 */
package ee.qualeno.raadioteater.model

import java.io.Serializable

data class PageCategory(
        val frontPage: List<PageSection>?,
        val items: List<Content>?
) : Serializable
