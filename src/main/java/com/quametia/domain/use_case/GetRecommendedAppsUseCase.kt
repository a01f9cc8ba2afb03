package com.quametia.domain.use_case

import com.quametia.domain.Resource
import com.quametia.domain.app_store.AppRepository
import com.quametia.domain.app_store.UpApp
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

private const val TAG = "GetRecommendedAppsUseCa"

class GetRecommendedAppsUseCase(
    private val appsRepository: AppRepository
) {

    /**
     * Emits loading first, then the repository's result, data or error.
     */
    operator fun invoke(forceRefresh: Boolean, count: Int): Flow<Resource<List<UpApp>>> {
        return flow {
            emit(Resource.loading())
            val result = appsRepository.getRecommendedApps(forceRefresh, count)
            emit(result)
        }
    }

    /**
     * Puts apps whose id starts with "com.quametia" first, then the rest, each group sorted by
     * name. For example, Beta (com.quametia.b), Alpha (org.a) and Zed (com.quametia.z) come out
     * as Beta, Zed, Alpha.
     */
    private fun sortApps(apps: List<UpApp>): List<UpApp> {
        val sortedApps = mutableListOf<UpApp>()
        val unpluggedApps = mutableListOf<UpApp>()
        val otherApps = mutableListOf<UpApp>()
        apps.forEach {
            if (it.applicationId.startsWith("com.quametia")) {
                unpluggedApps.add(it)
            } else {
                otherApps.add(it)
            }
        }
        if (unpluggedApps.size > 1) {
            unpluggedApps.sortBy {
                it.applicationName
            }
        }
        if (otherApps.size > 1) {
            otherApps.sortBy {
                it.applicationName
            }
        }

        sortedApps.addAll(unpluggedApps)
        sortedApps.addAll(otherApps)
        return sortedApps
    }
}
