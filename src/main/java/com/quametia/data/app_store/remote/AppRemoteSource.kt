/*
 * Declares suspending remote calls whose results are wrapped in Resource, with page numbers for
 * recommendations and search.
 */
package com.quametia.data.app_store.remote

import com.quametia.domain.Resource
import com.quametia.domain.app_store.AppDetails
import com.quametia.domain.app_store.UpApp

interface AppRemoteSource {

    suspend fun getRecommendedApps(page: Int): Resource<List<UpApp>>
    suspend fun getAppDetails(appId: String): Resource<AppDetails?>
    suspend fun search(query: String, page: Int): Resource<List<UpApp>>
    /**
     * The batch overload takes several ids and yields a list, while the single-id form may yield
     * null details.
     */
    suspend fun getAppDetails(appIds: List<String>): Resource<List<AppDetails>>

}
