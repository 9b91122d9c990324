/*
 * Builds an android.resource URI for a resource id from its package, type and entry names, for
 * example package/raw/name.
 */
package ee.qualeno.raadioteater.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri

// Resource uri
fun Context.resourceUri(resourceId: Int): Uri = with(resources) {
    Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
        .authority(getResourcePackageName(resourceId))
        .appendPath(getResourceTypeName(resourceId))
        .appendPath(getResourceEntryName(resourceId)).build()
}
