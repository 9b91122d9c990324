/*
 * Retrofit service interface for the backend's login, user, page, search, progress, favourite and
 * statistics endpoints. Each method returns an unexecuted Call, which the caller must enqueue or
 * execute. Endpoints tied to a user take the session as a raw Cookie header string together with
 * an x-srh header value. Both are passed through unchanged with every call, so callers have to
 * obtain them first, presumably from the Login result.
 */
package ee.qualeno.raadioteater.service

import ee.qualeno.raadioteater.model.AnalyticsItem
import ee.qualeno.raadioteater.model.Login
import ee.qualeno.raadioteater.model.PageCategorySet
import ee.qualeno.raadioteater.model.PageIdentifierSet
import ee.qualeno.raadioteater.model.PageParentSet
import ee.qualeno.raadioteater.model.ProgressSet
import ee.qualeno.raadioteater.model.SearchSet
import ee.qualeno.raadioteater.model.UserSet

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface NetworkService {

    /**
     * Sends a multipart body with parts named "user" and "pass", so the caller wraps both strings
     * in RequestBody objects.
     */
    @POST("/api/auth/login")
    @Multipart
    fun login(@Part("user") email: RequestBody,
              @Part("pass") password: RequestBody): Call<Login>

    /**
     * The query is fixed in the path: app 1, history and favourites included, at most 50 entries,
     * audio type only.
     */
    @GET("/api/v2/progress/getFrontPageData?app=1&history=true&favourites=true&limit=50&type=audio")
    fun loadUser(@Header("Cookie") sessionIdAndSession: String,
                 @Header("x-srh") srh: String): Call<UserSet>

    @GET("/api/v2/category/getByUrl")
    fun loadPageByUrl(@Query("url") url: String,
                      @Query("domain") domain: String): Call<PageCategorySet>

    @GET("/api/v2/contentList/getBySeriesId")
    fun loadPageByParentId(@Query("seriesId") parentIdentifier: Long, 
                           @Query("app") app: Int = 1): Call<PageParentSet>

    @GET("/api/v2/vodContent/getContentPageData")
    fun loadPageByContentId(@Query("contentId") contentIdentifier: Long,
                            @Query("app") app: Int = 1): Call<PageIdentifierSet>
    
    @GET("/api/v2/progress/getUserFinishedProgress")
    fun loadFinished(@Header("Cookie") sessionIdAndSession: String,
                     @Header("x-srh") srh: String): Call<ProgressSet>

    @GET("/api/search/getVodContents")
    fun search(@Query("type") type: String,
               @Query("options", encoded = true) options: String): Call<SearchSet>

    @FormUrlEncoded
    @POST("/api/v1/progress")
    fun sendProgress(@Header("Cookie") sessionIdAndSession: String,
                     @Header("x-srh") srh: String,
                     @Field("contentId") contentId: String,
                     @Field("rootContentId") rootContentId: String,
                     @Field("progress") progress: String,
                     @Field("progressPercent") progressPercent: String,
                     @Field("finished") finished: String): Call<Any>

    @DELETE("/api/v1/progress/{id}")
    fun clearProgress(@Header("Cookie") sessionIdAndSession: String,
                      @Header("x-srh") srh: String,
                      @Path(value = "id", encoded = true) id: String): Call<Any>
    
    @FormUrlEncoded
    @POST("/api/v1/favourite")
    fun sendFavorite(@Header("Cookie") sessionIdAndSession: String,
                     @Header("x-srh") srh: String,
                     @Field("rootContentId") id: String): Call<Any>

    @DELETE("/api/v1/favourite/{id}")
    fun clearFavorite(@Header("Cookie") sessionIdAndSession: String,
                      @Header("x-srh") srh: String,
                      @Path(value = "id", encoded = true) id: String): Call<Any>
    
    @POST("/api/statistics/appStatistics")
    fun sendAnalytics(@Body data: List<AnalyticsItem>): Call<Any>
}
