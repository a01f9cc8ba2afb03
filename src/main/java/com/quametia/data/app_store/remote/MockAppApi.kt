/*
 * Serves recommended apps and single app details straight from an injected ApiClient, with no
 * dispatcher switch, field filtering or exception handling.
 */
package com.quametia.data.app_store.remote

import com.quametia.domain.Resource
import com.quametia.domain.app_store.AppDetails
import com.quametia.domain.app_store.UpApp

class MockAppApi(private val appApi: ApiClient): AppRemoteSource {
    override suspend fun search(query: String, page: Int): Resource<List<UpApp>> {
        TODO("Not yet implemented")
    }

    override suspend fun getRecommendedApps(page: Int): Resource<List<UpApp>> {
        // The page argument is not used, so every page returns the same list.
        return Resource.success(appApi.getRecommendedApps())
    }

    override suspend fun getAppDetails(appId: String): Resource<AppDetails?> {
        return Resource.success(appApi.getAppDetails(appId))
    }

    override suspend fun getAppDetails(appIds: List<String>): Resource<List<AppDetails>> {
        TODO("Not yet implemented")
    }
}
