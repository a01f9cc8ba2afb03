/*
 * Fetches app store listings and details over HTTP and returns them as Resource values. The init
 * block builds one OkHttp client and one Retrofit implementation of RetrofitAppClient, and every
 * method reuses them. Each suspend method switches to the injected dispatcher and sends the
 * session's bearer token as the Authorization header. It then drops records whose required fields
 * are null or empty and wraps the rest in Resource.success. Any exception from the token lookup,
 * the request or the JSON conversion goes to BasicHttpErrorHandler, and the handler's result is
 * returned instead.
 */
package com.quametia.data.app_store.remote

import android.util.Log
import com.quametia.data.BasicHttpErrorHandler
import com.quametia.domain.BuildConfig
import com.quametia.domain.Resource
import com.quametia.domain.app_store.AppDetails
import com.quametia.domain.app_store.AppRepository
import com.quametia.domain.app_store.UpApp
import com.quametia.domain.auth.session.AuthSession
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class AppRetrofitApi(
    baseUrl: String,
    private val dispatcher: CoroutineDispatcher,
    private val authSession: AuthSession,
    private val errorHandler: BasicHttpErrorHandler
) : AppRemoteSource {

    private val TAG = "AppRetrofitApi"
    /**
     * Assigned exactly once in init, so it is ready before any method can run.
     */
    private val retrofitAppApi: RetrofitAppClient

    init {
        val okHttpBuilder = OkHttpClient.Builder().apply {
            val loggingInterceptor = HttpLoggingInterceptor()
            // Full request and response bodies are logged only in debug builds; other builds log
            // nothing.
            loggingInterceptor.level = if (BuildConfig.DEBUG)
                HttpLoggingInterceptor.Level.BODY
            else
                HttpLoggingInterceptor.Level.NONE
            // Keeps the token's value out of the log even at BODY level.
            loggingInterceptor.redactHeader("Authorization")
            addInterceptor(loggingInterceptor)
            // Reads and writes may wait up to 40 seconds before the call throws, which then
            // reaches the error handler.
            readTimeout(40, TimeUnit.SECONDS)
            writeTimeout(40, TimeUnit.SECONDS)
        }
        val retrofitBuilder = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpBuilder.build())
        val retrofit = retrofitBuilder.build()
        // Retrofit builds the implementation from the annotations on RetrofitAppClient.
        retrofitAppApi = retrofit.create(RetrofitAppClient::class.java)
    }

    override suspend fun search(query: String, page: Int): Resource<List<UpApp>> = withContext(dispatcher) {
        try {
            // The page size always comes from AppRepository.PAGE_SIZE, so callers pick only the
            // page index. filterNot drops an app when any listed field is null. It also drops an
            // app when applicationId is empty or iconUrl is blank: an item with iconUrl " " is
            // removed, while one with description "" is kept.
            val items = retrofitAppApi.searchApps(authSession.getBearerToken(), query, AppRepository.PAGE_SIZE, page).filterNot { app ->
                val isInvalid = app.applicationId.isNullOrEmpty() ||
                        app.applicationName == null ||
                        app.applicationType == null ||
                        app.description == null ||
                        app.privacyRating == null ||
                        app.iconUrl.isNullOrBlank() ||
                        app.rating == null ||
                        app.appSize == null ||
                        app.versionName == null ||
                        app.versionCode == null
                if (isInvalid) {
                    Log.d(TAG, "getRecommendedApps -> app contains null property: $app")
                }
                isInvalid
            }
            Log.d(TAG, "search: ${items.size} - ${items.map { it.applicationId }}")
            Resource.success(items)
        } catch (e: Exception) {
            errorHandler.handleError(e)
        }
    }

    override suspend fun getRecommendedApps(page: Int): Resource<List<UpApp>> = withContext(dispatcher) {
        try {
            var items = retrofitAppApi.getRecommendedApps(authSession.getBearerToken(), AppRepository.PAGE_SIZE, page)
            // Applies the same validity rules as search, so both lists hold only apps with every
            // listed field present.
            items = items.filterNot { app ->
                val isInvalid = app.applicationId.isNullOrEmpty() ||
                        app.applicationName == null ||
                        app.applicationType == null ||
                        app.description == null ||
                        app.privacyRating == null ||
                        app.iconUrl.isNullOrBlank() ||
                        app.rating == null ||
                        app.appSize == null ||
                        app.versionName == null ||
                        app.versionCode == null
                if (isInvalid) {
                    Log.d(TAG, "getRecommendedApps -> app contains null property: $app")
                }
                isInvalid
            }
            // Logs only the IDs that survived filtering, so a shorter list here than the server
            // sent means some items were dropped.
            Log.d(TAG, "Items: ${items.size} - ${items.map { it.applicationId }}")
            Resource.success(items)
        } catch (e: Exception) {
            errorHandler.handleError(e)
        }
    }

    override suspend fun getAppDetails(appId: String): Resource<AppDetails?> = withContext(dispatcher) {
        try {
            val details = retrofitAppApi.getAppDetails(authSession.getBearerToken(), appId)
            // A details record that fails any required-field check becomes null, so the result is
            // a success carrying null rather than an error.
            Resource.success(filterAppDetails(details))
        } catch (e: Exception) {
            errorHandler.handleError(e)
        }
    }

    override suspend fun getAppDetails(appIds: List<String>): Resource<List<AppDetails>> = withContext(dispatcher) {
        try {
            // The IDs go in a POST body instead of query parameters.
            val details = retrofitAppApi.getAppDetailsMultiple(authSession.getBearerToken(), AppDetailsRequest(appIds))
            Resource.success(filterAppDetails(details))
        } catch (e: Exception) {
            // Only this method also writes the exception message at error level before delegating.
            Log.e(TAG, "getAppDetails: ${e.message}")
            errorHandler.handleError(e)
        }
    }

    /**
     * Null entries are removed first, then each remaining record goes through the single-record
     * check and mapNotNull drops the failures. The result can be shorter than the requested IDs:
     * three IDs with one incomplete record give two items.
     */
    private fun filterAppDetails(appsDetails: List<AppDetails>): List<AppDetails> =
        appsDetails.filterNotNull().mapNotNull { filterAppDetails(it) }


    // Returns null when a required field is missing or blank
    private fun filterAppDetails(appDetails: AppDetails?) =
        if (appDetails == null) null else if (
            appDetails.applicationId.isNullOrBlank() ||
            appDetails.createdDate == null ||
            appDetails.lastUpdate == null ||
            appDetails.applicationName == null ||
            appDetails.applicationType == null ||
            appDetails.description == null ||
            appDetails.versionName == null ||
            appDetails.versionCode == null ||
            appDetails.contentRating == null ||
            appDetails.privacyRating == null ||
            appDetails.appRating == null ||
            appDetails.rating == null ||
            appDetails.permissions == null ||
            appDetails.comments == null ||
            appDetails.devInform == null ||
            appDetails.appSize == null ||
            appDetails.fileAppUrl.isNullOrBlank() ||
            appDetails.iconUrl.isNullOrBlank()
        ) null else appDetails
}
