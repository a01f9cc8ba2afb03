/*
 * Turns one app-details lookup into a cold flow that emits a loading state, then whatever Resource
 * the repository returns.
 */
package com.quametia.domain.use_case

import com.quametia.domain.Resource
import com.quametia.domain.app_store.AppDetails
import com.quametia.domain.app_store.AppRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetAppDetailsUseCase(
    private val appRepository: AppRepository
) {
    operator fun invoke(
        appId: String,
        forceRefresh: Boolean = false
    ): Flow<Resource<AppDetails?>> = flow {
        emit(Resource.loading())
        // Runs again on each collection, and forceRefresh is passed through unchanged.
        val result = appRepository.getAppDetails(appId, forceRefresh)
        emit(result)
    }
}
