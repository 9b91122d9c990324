/*
 * Serializable login result pairing a success flag with the user.
 */
package ee.qualeno.raadioteater.model

import java.io.Serializable

data class Login (
    val success: Boolean,
    val user: User
): Serializable
