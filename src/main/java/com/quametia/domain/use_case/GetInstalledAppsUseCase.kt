/*
 * Wraps the repository's installed-apps query in a cold flow that emits a loading state before the
 * repository's result.
 */
package com.quametia.domain.use_case

import com.quametia.domain.Resource
import com.quametia.domain.app_store.AppRepository
import com.quametia.domain.app_store.LocalApp
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetInstalledAppsUseCase(
    private val appRepository: AppRepository
) {
    operator fun invoke(syncWithServer: Boolean = false): Flow<Resource<List<LocalApp>>> = flow {
        emit(Resource.loading())
        // The query starts only after loading is emitted, once per collection.
        val result = appRepository.getInstalledApps()
        emit(result)
    }
}
