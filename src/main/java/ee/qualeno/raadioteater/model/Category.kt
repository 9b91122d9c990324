/*
 * Immutable pair of a category name and URL; being Serializable lets it travel through Java
 * serialization.
 */
package ee.qualeno.raadioteater.model

import java.io.Serializable

data class Category(
    val name: String,
    val url: String
) : Serializable
