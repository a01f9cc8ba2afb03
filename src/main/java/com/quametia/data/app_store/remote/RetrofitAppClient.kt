/*
 * Declares the app store HTTP endpoints that Retrofit implements at runtime. Each call takes the
 * Authorization value as an explicit argument, and the converter maps the JSON response into UpApp
 * or AppDetails.
 */
package com.quametia.data.app_store.remote

import com.quametia.domain.app_store.AppDetails
import com.quametia.domain.app_store.UpApp
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface RetrofitAppClient: ApiClient {
    /**
     * size and page are appended as query parameters, as in store/app?size=N&page=P.
     */
    @GET("store/app")
    suspend fun getRecommendedApps(
        @Header("Authorization") token: String,
        @Query("size") size: Int,
        @Query("page") page: Int
    ): List<UpApp>

    @GET("store/app/search")
    suspend fun searchApps(
        @Header("Authorization") token: String,
        @Query("search") query: String,
        @Query("size") size: Int,
        @Query("page") page: Int
    ): List<UpApp>

    @GET("store/app/details")
    suspend fun getAppDetails(
        @Header("Authorization") token: String,
        @Query("appId") id: String
    ): AppDetails

    /**
     * Uses the same path as the single-details GET but as a POST, sending several IDs in a JSON
     * body and returning a list.
     */
    @POST("store/app/details")
    suspend fun getAppDetailsMultiple(
        @Header("Authorization") token: String,
        @Body body: AppDetailsRequest
    ): List<AppDetails>

}
