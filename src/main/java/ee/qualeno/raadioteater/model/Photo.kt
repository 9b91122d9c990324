package ee.qualeno.raadioteater.model

import java.io.Serializable

data class Photo(val photoTypes: MutableMap<String, PhotoType>?) : Serializable {
    // Returns the URL of the first photo type found, in order of preference
    fun getPhoto(preferences: List<String>): String? {
        if (photoTypes != null) {
            // The list order decides which photo wins, not the map order. With ["a","b"] and only
            // "b" present, b's url is returned.
            for (p in preferences) {
                val type = photoTypes[p]
                if (type != null)
                    return type.url
            }
        }
        // Returns null when photoTypes is null, preferences is empty, or no key matches.
        return null
    }
}
