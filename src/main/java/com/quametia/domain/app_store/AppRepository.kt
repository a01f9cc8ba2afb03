/*
 * Declares how callers reach store data. Listing, search and detail calls are suspend functions
 * that return a Resource, while installed apps can be watched as Flow streams, or read, saved and
 * removed once.
 */
package com.quametia.domain.app_store

import com.quametia.domain.Resource
import kotlinx.coroutines.flow.Flow

interface AppRepository {
    companion object {
        const val PAGE_SIZE = 20
    }

    suspend fun getRecommendedApps(
        forceRefresh: Boolean,
        currentCount: Int,
    ): Resource<List<UpApp>>

    suspend fun search(
        query: String,
        pageNumber: Int,
    ): Resource<List<UpApp>>

    /**
     * Both detail overloads default forceRefresh to true; the single-id form's Resource may hold
     * null, the list form's holds a non-null list.
     */
    suspend fun getAppDetails(appId: String, forceRefresh: Boolean = true): Resource<AppDetails?>

    suspend fun getAppDetails(
        appIds: List<String>,
        forceRefresh: Boolean = true,
    ): Resource<List<AppDetails>>

    fun subscribeInstalledApps(): Flow<List<LocalApp>>

    fun subscribeInstalledApp(appId: String): Flow<LocalApp?>

    suspend fun saveInstalledApp(appId: String, iconUrl: String)

    suspend fun removeInstalledApp(appId: String)

    suspend fun getInstalledApps(): Resource<List<LocalApp>>

    suspend fun getNonSystemAppsFromDevice(): Map<String, Int>

    suspend fun clearData()
}
