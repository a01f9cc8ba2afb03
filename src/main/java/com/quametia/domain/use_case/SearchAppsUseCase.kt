/*
 * Runs an app search as a cold flow. It emits a loading state, then the repository's result for
 * the query and page, then logs the elapsed time.
 */
package com.quametia.domain.use_case

import android.util.Log
import com.quametia.domain.Resource
import com.quametia.domain.app_store.AppRepository
import com.quametia.domain.app_store.UpApp
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class SearchAppsUseCase (private val appRepository: AppRepository){

    operator fun invoke (query: String, pageNumber:Int): Flow<Resource<List<UpApp>>> = flow {
       emit(Resource.loading())

        val startTime = System.currentTimeMillis()

        val result = appRepository.search(query, pageNumber)

        emit(result)


        // This is measured after emit returns, so it also counts the time the collector spent
        // handling the result.
        val duration = System.currentTimeMillis() - startTime

        // Log how long the search took
        Log.d("SearchAppsUseCase", "search request time: ${duration.toDouble() / 1000} seconds")

    }

}
