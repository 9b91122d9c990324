/*
 * Wraps two Retrofit clients built from one NetworkService interface. Each method prepares its
 * arguments and returns an unexecuted Call, so the caller decides whether to run it synchronously
 * or enqueue it. The API_HOST client covers login, user and page loading, analytics and search,
 * while the GRIFFIN_HOST client covers favorites and listening progress. Both clients share one
 * OkHttpClient and a Gson converter. Session-bound calls send the session as a "name=value" string
 * keyed by SESSION_ID, and isReachable checks connectivity without sending any request.
 */
package ee.qualeno.raadioteater.manager

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

import com.google.gson.Gson

import ee.qualeno.raadioteater.model.AnalyticsItem
import ee.qualeno.raadioteater.model.Login
import ee.qualeno.raadioteater.model.PageCategorySet
import ee.qualeno.raadioteater.model.PageIdentifierSet
import ee.qualeno.raadioteater.model.PageParentSet
import ee.qualeno.raadioteater.model.Progress
import ee.qualeno.raadioteater.model.ProgressSet
import ee.qualeno.raadioteater.model.SearchSet
import ee.qualeno.raadioteater.model.UserSet
import ee.qualeno.raadioteater.service.NetworkService

import java.net.URLEncoder

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class NetworkManager(val context: Context) {

    companion object {
        private const val API_HOST = "https://api.radio.example/"
        private const val GRIFFIN_HOST = "https://progress.radio.example/"
        private const val DOMAIN = "portal.radio.example"
        private const val SESSION_ID = "atlId"
    }

    /**
     * A single OkHttpClient backs both Retrofit instances, so they share its connection pool and
     * dispatcher.
     */
    private val httpClient = OkHttpClient()
    /**
     * A JVM system property with the same name overrides the base URL. Retrofit rejects a base URL
     * that lacks a trailing slash, so any override must end in "/".
     */
    private val service: NetworkService = Retrofit.Builder()
            .baseUrl(System.getProperty("API_HOST") ?: API_HOST)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(NetworkService::class.java)
    /**
     * Favorite and progress calls go through this second instance, which uses the same interface
     * but a different host.
     */
    private val griffin: NetworkService = Retrofit.Builder()
            .baseUrl(System.getProperty("GRIFFIN_HOST") ?: GRIFFIN_HOST)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(NetworkService::class.java)

    /**
     * On API 23 and later, this returns true only if the active network reports a cellular, Wi-Fi
     * or Ethernet transport. Any other transport, or no active network, gives false. It does not
     * test whether the network actually reaches the internet.
     */
    fun isReachable(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            return if (capabilities != null) {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            } else {
                false
            }
        } else {
            // Before API 23 the older NetworkInfo is used, and a network that is still connecting
            // also counts as reachable.
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val networkInfo = connectivityManager?.activeNetworkInfo
            return networkInfo != null && networkInfo.isConnectedOrConnecting
        }
    }

    /**
     * Email and password are sent as separate plain-text request bodies, encoded as UTF-8 by
     * Kotlin's toByteArray default.
     */
    fun login(email : String, password: String): Call<Login> {
        val emailBody = RequestBody.create(MediaType.parse("text/plain"), email.toByteArray())
        val passwordBody = RequestBody.create(MediaType.parse("text/plain"), password.toByteArray())
        return service.login(emailBody, passwordBody)
    }

    /**
     * The session is prefixed with SESSION_ID to form the pair, for example "abc" becomes
     * "atlId=abc".
     */
    fun loadUser(session: String): Call<UserSet> {
        return service.loadUser("$SESSION_ID=$session", "1")
    }

    fun loadFinished(session: String): Call<ProgressSet> {
        return service.loadFinished("$SESSION_ID=$session", "1")
    }

    fun loadMainCategory(): Call<PageCategorySet> {
        return loadPageByCategory("raadioteater")
    }

    fun loadPageByCategory(category: String): Call<PageCategorySet> {
        return service.loadPageByUrl(category, DOMAIN)
    }

    fun loadPageByContentIdentifier(identifier: Long): Call<PageIdentifierSet> {
        return service.loadPageByContentId(identifier, 1)
    }

    fun loadPageByParentIdentifier(parentIdentifier: Long): Call<PageParentSet> {
        return service.loadPageByParentId(parentIdentifier, 1)
    }

    /**
     * Passing true adds the favorite and false removes it, both on the progress host. The
     * identifier is sent as its decimal string, so 42 becomes "42".
     */
    fun sendFavorite(session: String, favor: Boolean, identifier: Long): Call<Any> {
        return if (favor) {
            griffin.sendFavorite("$SESSION_ID=$session", "1", identifier.toString())
        } else {
            griffin.clearFavorite("$SESSION_ID=$session", "1", identifier.toString())
        }
    }

    /**
     * A non-null progress is sent with both its own contentId and rootIdentifier, and finished
     * goes as the literal "true" or "false". A null progress instead calls clearProgress with
     * rootIdentifier only.
     */
    fun sendProgress(session: String, progress: Progress?, rootIdentifier: Long): Call<Any> {
        return if (progress != null) {
            griffin.sendProgress("$SESSION_ID=$session", "1",
                    progress.contentId.toString(),
                    rootIdentifier.toString(),
                    progress.progress.toString(),
                    progress.progressPercent.toString(),
                    if (progress.finished) "true" else "false")
        } else {
            griffin.clearProgress("$SESSION_ID=$session", "1", rootIdentifier.toString())
        }
    }

    fun sendAnalytics(data: List<AnalyticsItem>): Call<Any> {
        return service.sendAnalytics(data)
    }

    // The search filter is a URL-encoded JSON object
    fun search(category: Long): Call<SearchSet> {
        // The category is spliced in as plain digits, which need no escaping, so unlike the text
        // search no encoding step is applied here.
        val term = "%7B%22total%22:0,%22page%22:1,%22limit%22:1000," +
                "%22offset%22:0,%22phrase%22:%22%22,%22category%22:%22" + category + "%22,%22publicStart%22:" +
                "%22%22,%22publicEnd%22:%22%22,%22timeFromSchedule%22:false," +
                "%22types%22:%5B%22media%22%5D,%22viewTypes%22:%5B%22episode%22,%22movie%22%5D%7D"
        return service.search("audio", term)
    }

    fun search(query: String): Call<SearchSet> {
        // The query is escaped as a JSON string, then percent-encoded on its own because it is
        // spliced into a filter that is already encoded. Raw quotes, spaces or ampersands would
        // break the JSON or the URL. URLEncoder turns a space into "+".
        val encodedQuery = URLEncoder.encode(Gson().toJson(query).removeSurrounding("\""), "utf-8")
        val term = "%7B%22total%22:0,%22page%22:1,%22limit%22:100," +
                "%22offset%22:0,%22phrase%22:%22$encodedQuery%22,%22category%22:" +
                "%224139%22,%22publicStart%22:%22%22,%22publicEnd%22:" +
                "%22%22,%22timeFromSchedule%22:false," +
                "%22types%22:%5B%22media%22%5D,%22viewTypes%22:%5B%22episode%22,%22movie%22%5D%7D"
        return service.search("audio", term)
    }
}
