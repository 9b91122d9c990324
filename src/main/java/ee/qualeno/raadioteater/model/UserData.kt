/*
 * Groups a user's favourites, favourite contents, last watched contents and progress entries into
 * one serializable object.
 */
package ee.qualeno.raadioteater.model

import java.io.Serializable

data class UserData(
    val favourite: List<Favorite>,
    val favouriteList: List<Content>,
    val lastWatched: List<Content>,
    val progress: List<Progress>
) : Serializable
