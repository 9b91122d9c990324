/*
 * Wraps a user's data in a single field, serializable as a whole.
 */
package ee.qualeno.raadioteater.model

import java.io.Serializable

data class UserSet(
    val data: UserData
) : Serializable
