/*
 * Keeps the signed-in user's login record and four per-user lists (favorites, last watched,
 * in-progress, finished) in memory, and persists the login as JSON plus the email and password in
 * private SharedPreferences. authenticate sends a login request, stores the result and then
 * reloads the user data. loadData and loadFinished fetch lists using the session id; when a
 * response carries no data, they log in again once with the stored credentials and retry. Every
 * list setter posts an EventBus event only when the new value differs from the old one, so
 * listeners re-read the getters instead of receiving payloads.
 */
package ee.qualeno.raadioteater.manager

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import com.google.gson.Gson

import ee.qualeno.raadioteater.Application
import ee.qualeno.raadioteater.model.Content
import ee.qualeno.raadioteater.model.Favorite
import ee.qualeno.raadioteater.model.Login
import ee.qualeno.raadioteater.model.Progress
import ee.qualeno.raadioteater.model.ProgressSet
import ee.qualeno.raadioteater.model.UserSet

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserManager(val context: Context) {

    /**
     * A null value means signed out; syncLogin mirrors it to LOGIN_KEY so it survives restarts.
     */
    private var login: Login? = null
    /**
     * Non-null only while a login request is in flight. It is cleared on a response, on a
     * non-cancelled failure, and by clear or a newer authenticate.
     */
    private var loginCall: Call<Login>? = null

    /**
     * A stored login that fails to parse is only logged, so the manager starts signed out and the
     * stored entry stays in place.
     */
    init {
        val json = getPreferences().getString(LOGIN_KEY, null)
        if (json != null) {
            try {
                login = Gson().fromJson(json, Login::class.java)
            } catch (exception: Exception) {
                Log.e(TAG, "Unable to read login token", exception)
            }
        }
    }

    val isAuthenticated: Boolean
        get() = login != null

    val isAuthenticating: Boolean
        get() = loginCall != null

    /**
     * These caches stay null until a load succeeds, and return to null after clear or a reload
     * that cannot recover.
     */
    private var _favorites: List<Content>? = null
    fun getFavorites(): List<Content>? {
        return this._favorites
    }

    private var _lastWatched: List<Content>? = null
    fun getLastWatched(): List<Content>? {
        return this._lastWatched
    }

    private var _progress: List<Progress>? = null
    fun getProgress(): List<Progress>? {
        return this._progress
    }

    private var _finished: List<Progress>? = null
    fun getFinished(): List<Progress>? {
        return this._finished
    }

    /**
     * Falls back to an empty string when signed out or when the login has no user.
     */
    val name: String
        get() = this.login?.user?.name ?: ""

    /**
     * Used as the key for every user request; when it is null, the load and send methods report
     * false without calling the network.
     */
    val session: String?
        get() = this.login?.user?.atlId

    /**
     * Only one login runs at a time; the completion handler receives the result of the user-data
     * load that follows the login, not just the login itself.
     */
    fun authenticate(email: String, password: String, completionHandler: OnCompletionHandler? = null) {
        if (this.loginCall != null) {
            // Cancelling makes the old call's onFailure return early, so its handler never fires
            // and it cannot null out the new loginCall.
            this.loginCall?.cancel()
            this.loginCall = null
        }
        EventBus.getDefault().post(WillBeginAuthenticatingEvent())
        val call = Application.shared.networkManager.login(email, password)
        this.loginCall = call
        call.enqueue(object: Callback<Login> {
            override fun onResponse(call: Call<Login>, response: Response<Login>) {
                // The body is null for a non-2xx response, which signs the user out here.
                this@UserManager.login = response.body()
                this@UserManager.syncLogin()
                if (this@UserManager.login != null) {
                    // Credentials are kept only after a successful login, so renew can repeat it
                    // later.
                    getPreferences().edit().putString(EMAIL_KEY, email).putString(PASSWORD_KEY, password).apply()
                } else {
                    getPreferences().edit().remove(EMAIL_KEY).remove(PASSWORD_KEY).apply()
                }
                EventBus.getDefault().post(ChangeEvent())
                // Cleared before the data load, so isAuthenticating is already false while
                // DidEndAuthenticatingEvent is still pending.
                this@UserManager.loginCall = null
                // The retry flag is false so that a load returning no data cannot start another
                // login from inside this login.
                this@UserManager.loadData(object: OnCompletionHandler {
                    override fun onComplete(success: Boolean) {
                        completionHandler?.onComplete(success)
                        EventBus.getDefault().post(DidEndAuthenticatingEvent())
                    }
                }, false)
            }

            override fun onFailure(call: Call<Login>, t: Throwable) {
                if (call.isCanceled) {
                    return
                }
                this@UserManager.loginCall = null
                completionHandler?.onComplete(false)
                EventBus.getDefault().post(DidEndAuthenticatingEvent())
            }
        })
    }

    /**
     * Stored credentials are removed even when nobody is signed in. The login, persisted token and
     * lists are reset only if a login existed, and each list setter posts its own event.
     */
    fun clear() {
        if (this.loginCall != null) {
            this.loginCall?.cancel()
            this.loginCall = null
        }
        getPreferences().edit().remove(EMAIL_KEY).remove(PASSWORD_KEY).apply()
        if (this.login != null) {
            this.login = null
            this.syncLogin()
            EventBus.getDefault().post(ChangeEvent())
            this.setFavorites(null)
            this.setFavoritesData(null)
            this.setLastWatched(null)
            this.setProgress(null)
            this.setFinished(null)
        }
    }

    /**
     * The retry flag allows at most one renew per call, because the retried load passes false.
     */
    fun loadFinished(completionHandler: OnCompletionHandler? = null, retry: Boolean = true) {
        val session = this.session
        if (session != null) {
            Application.shared.networkManager.loadFinished(session).enqueue(object: Callback<ProgressSet> {
                override fun onResponse(call: Call<ProgressSet>, response: Response<ProgressSet>) {
                    val body = response.body()
                    val data = body?.data
                    // Data is null both for a non-2xx response and for a body without data; the
                    // code treats this as an expired session.
                    if (data != null) {
                        this@UserManager.setFinished(data.progress)
                    } else {
                        // renew returns true only after it has started a login; returning here
                        // leaves the caller's handler to the retry path.
                        if (retry && this@UserManager.renew(object : OnCompletionHandler {
                                    override fun onComplete(success: Boolean) {
                                        if (success) {
                                            this@UserManager.loadFinished(completionHandler, false)
                                        } else {
                                            completionHandler?.onComplete(true)
                                        }
                                    }
                                })) {
                            return
                        } else {
                            // Reached when retry is off or no credentials are stored; the list is
                            // dropped and the call still reports true.
                            this@UserManager.setFinished(null)
                        }

                    }
                    completionHandler?.onComplete(true)
                }

                override fun onFailure(call: Call<ProgressSet>, t: Throwable) {
                    // A transport failure leaves the cached list untouched.
                    completionHandler?.onComplete(false)
                }
            })
        } else {
            completionHandler?.onComplete(false)
        }
    }

    /**
     * Same flow as loadFinished. One response fills four caches: favourites as content, favourite
     * records for isFavorite, last watched and in-progress.
     */
    fun loadData(completionHandler: OnCompletionHandler? = null, retry: Boolean = true) {
        val session = this.session
        if (session != null) {
            Application.shared.networkManager.loadUser(session).enqueue(object: Callback<UserSet> {
                override fun onResponse(call: Call<UserSet>, response: Response<UserSet>) {
                    val body = response.body()
                    val data = body?.data
                    if (data != null) {
                        this@UserManager.setFavorites(data.favouriteList)
                        this@UserManager.setFavoritesData(data.favourite)
                        this@UserManager.setLastWatched(data.lastWatched)
                        this@UserManager.setProgress(data.progress)
                    } else {
                        if (retry && this@UserManager.renew(object : OnCompletionHandler {
                                    override fun onComplete(success: Boolean) {
                                        if (success) {
                                            this@UserManager.loadData(completionHandler, false)
                                        } else {
                                            completionHandler?.onComplete(true)
                                        }
                                    }
                                })) {
                            return
                        } else {
                            this@UserManager.setFavorites(null)
                            this@UserManager.setFavoritesData(null)
                            this@UserManager.setLastWatched(null)
                            this@UserManager.setProgress(null)
                        }
                    }
                    completionHandler?.onComplete(true)
                }

                override fun onFailure(call: Call<UserSet>, t: Throwable) {
                    completionHandler?.onComplete(false)
                }
            })
        } else {
            completionHandler?.onComplete(false)
        }
    }

    /**
     * The favourite key is the root content id when it is set and non-zero. For example, a content
     * with id 5 and root 12 is sent as 12, and one with root 0 or null is sent as 5. The local
     * favourite records are adjusted only after the server accepts the change; there is no reload.
     */
    fun sendFavorite(flag: Boolean, content: Content, completionHandler: OnCompletionHandler? = null) {
        // Favorites are keyed by the root content when it is set and non-zero
        val contentId = if (content.rootContentId != null && content.rootContentId != 0L) content.rootContentId else content.id
        val session = this.session
        if (session != null) {
            Application.shared.networkManager.sendFavorite(session, flag, contentId).enqueue(object: Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    // On a non-2xx response, the local records are left as they were.
                    if (!response.isSuccessful) {
                        completionHandler?.onComplete(false)
                        return
                    }
                    if (flag) {
                        val favorites = this@UserManager.getFavoritesData()?.toMutableList() ?: mutableListOf()
                        val index = favorites.indexOfFirst {
                            it.rootContentId == contentId
                        }
                        // Adding is skipped when a record with this key already exists, so
                        // repeated sends create no duplicates.
                        if (index == -1) {
                            favorites.add(Favorite(contentId))
                            this@UserManager.setFavoritesData(favorites)
                        }
                    } else {
                        val favorites = this@UserManager.getFavoritesData()?.toMutableList() ?: mutableListOf()
                        val index = favorites.indexOfFirst {
                            it.rootContentId == contentId
                        }
                        if (index != -1) {
                            favorites.removeAt(index)
                            this@UserManager.setFavoritesData(favorites)
                        }
                    }
                    completionHandler?.onComplete(true)
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {
                    completionHandler?.onComplete(false)
                }
            })
        } else {
            completionHandler?.onComplete(false)
        }
    }

    /**
     * These are the lightweight records behind isFavorite, kept apart from the full content list
     * in _favorites.
     */
    private var _favoritesData: List<Favorite>? = null
    private fun getFavoritesData(): List<Favorite>? {
        return this._favoritesData
    }

    private fun setFavoritesData(favorites: List<Favorite>?) {
        // The comparison uses list equality, so assigning an equal list posts no event.
        // setFavorites posts the same event, so one load can post it twice.
        if (this._favoritesData != favorites) {
            this._favoritesData = favorites
            EventBus.getDefault().post(FavoritesDidChangeEvent())
        }
    }

    /**
     * A record with root id 12 matches content whose id is 12 or whose rootContentId is 12. Empty
     * or unloaded records give false.
     */
    fun isFavorite(content: Content): Boolean {
        this.getFavoritesData()?.forEach {
            if (it.rootContentId == content.id) {
                return true
            } else {
                content.rootContentId?.let { rootContentId ->
                    if (it.rootContentId == rootContentId) {
                        return true
                    }
                }
            }
        }
        return false
    }

    private fun getPreferences(): SharedPreferences {
        return this.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    }

    /**
     * Like the other setters, this posts its event only when the list actually changes.
     */
    private fun setFinished(finished: List<Progress>?) {
        if (this._finished != finished) {
            this._finished = finished
            EventBus.getDefault().post(FinishedDidChangeEvent())
        }
    }

    private fun setFavorites(favorites: List<Content>?) {
        if (this._favorites != favorites) {
            this._favorites = favorites
            EventBus.getDefault().post(FavoritesDidChangeEvent())
        }
    }

    private fun setLastWatched(lastWatched: List<Content>?) {
        if (this._lastWatched != lastWatched) {
            this._lastWatched = lastWatched
            EventBus.getDefault().post(LastWatchedDidChangeEvent())
        }
    }

    private fun setProgress(progress: List<Progress>?) {
        if (this._progress != progress) {
            this._progress = progress
            EventBus.getDefault().post(ProgressDidChangeEvent())
        }
    }

    /**
     * The return value only tells whether a login was started; its outcome arrives later through
     * the handler.
     */
    private fun renew(completionHandler: OnCompletionHandler?): Boolean {
        val prefs = getPreferences()
        val email = prefs.getString(EMAIL_KEY, null)
        val password = prefs.getString(PASSWORD_KEY, null)
        if (email != null && password != null) {
            this.authenticate(email, password, completionHandler)
            return true
        }
        return false
    }

    /**
     * Called after every change to login, so the stored token never lags behind memory.
     */
    private fun syncLogin() {
        if (this.login != null) {
            getPreferences().edit().putString(LOGIN_KEY, Gson().toJson(this.login)).apply()
        } else {
            getPreferences().edit().remove(LOGIN_KEY).apply()
        }
    }

    // Removes the given content from the last watched list and returns the new first entry
    fun popLastWatched(after: Content): Content? {
        // Only the first match by id is removed. For example, for [A, B, C] and B, the list
        // becomes [A, C] and A is returned; if there is no match, nothing changes and null is
        // returned.
        var index = -1
        this.getLastWatched()?.forEachIndexed { i, content ->
            if (index == -1 && content.id == after.id) {
                index = i
            }
        }
        if (index != -1) {
            // index can only be set when the list was non-null, so this read sees that same list.
            val lastWatched = this.getLastWatched()!!
            val mutableLastWatched = lastWatched.toMutableList()
            mutableLastWatched.removeAt(index)
            this.setLastWatched(mutableLastWatched)
            return mutableLastWatched.firstOrNull()
        }
        return null
    }

    /**
     * success is false for a transport failure or a missing session; it is true once a response
     * was handled, even when the lists were cleared.
     */
    interface OnCompletionHandler {
        fun onComplete(success: Boolean)
    }

    /**
     * These events carry no data; subscribers query UserManager after receiving them.
     */
    class WillBeginAuthenticatingEvent
    class DidEndAuthenticatingEvent
    class ChangeEvent
    class ProgressDidChangeEvent
    class FinishedDidChangeEvent
    class FavoritesDidChangeEvent
    class LastWatchedDidChangeEvent

    companion object {

        private const val PREFERENCES = "prefs"

        private const val EMAIL_KEY = "email"
        private const val PASSWORD_KEY = "password"

        private const val LOGIN_KEY = "login"

        const val NEW_ACCOUNT_URL = "https://accounts.example/register"
        const val FORGOT_PASSWORD_URL = "https://accounts.example/register/recover"

        private val TAG = UserManager::class.java.name
    }
}
