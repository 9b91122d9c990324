/*
 * Holds a non-null, possibly empty list of Progress records.
 */
package ee.qualeno.raadioteater.model

import java.io.Serializable

data class ProgressData(
        val progress: List<Progress>
): Serializable
