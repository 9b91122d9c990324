/*
 * Wraps a non-null PageIdentifierData under data, like the other set wrappers here.
 */
package ee.qualeno.raadioteater.model

import java.io.Serializable

data class PageIdentifierSet(val data: PageIdentifierData) : Serializable
