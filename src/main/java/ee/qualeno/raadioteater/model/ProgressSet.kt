/*
 * Wraps ProgressData, so the records are read as data.progress.
 */
package ee.qualeno.raadioteater.model

import java.io.Serializable

data class ProgressSet(
        val data: ProgressData
): Serializable
