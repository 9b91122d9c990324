/*
 * Serializable record of a user's numeric id, alias, string identifier and name.
 */
package ee.qualeno.raadioteater.model

import java.io.Serializable

data class User(
    val id: Long,
    val alias: String,
    val atlId: String,
    val name: String
) : Serializable
