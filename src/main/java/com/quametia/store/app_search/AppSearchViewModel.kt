/*
 * Runs app searches page by page and publishes their progress as LiveData. search resets the
 * paging state for a new query, then collects the use case flow in viewModelScope, turning
 * loading, data and error results into new SearchState values. searchNextPage moves the shared
 * state's page number forward before calling search with paging on. It does nothing until search
 * has been called once.
 */
package com.quametia.store.app_search

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quametia.domain.Resource
import com.quametia.domain.use_case.SearchAppsUseCase
import com.quametia.store.app_store.model.UpAppModelMapper
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class AppSearchViewModel(
    private val searchAppsUseCase: SearchAppsUseCase,
    private val upAppModelMapper: UpAppModelMapper
) : ViewModel() {

    private val _appListState = MutableLiveData<SearchState>()
    val appListState: LiveData<SearchState> = _appListState
    private var lastSearch: String? = null

    fun searchNextPage() {
        lastSearch?.let {
            // Bumps the page on the current state object itself, without emitting. With no state
            // yet, nothing is stored and search asks for page 0.
            val pageNum = (_appListState.value?.pageNumber ?: 0) + 1
            _appListState.value?.pageNumber = pageNum
            search(it, true)
        }

    }

    fun search(query: String, paging: Boolean = false) {
        // A new query or a non-paging call resets results, page and end flag in place, and drops
        // the searches still waiting for an answer. Paging on the same query keeps them.
        if (query != lastSearch || !paging) {
            viewModelScope.coroutineContext.cancelChildren()
            // The reset changes the held object, so observers see it only with the next emitted
            // state.
            _appListState.value?.apply {
                searchResults.clear()
                pageNumber = 0
                endOfResults = false
            }
            lastSearch = query
        }
        // An empty page sets this flag, which stops further calls for the same query until a
        // reset.
        if(_appListState.value?.endOfResults == true)
            return
        val pageToRetrieve = _appListState.value?.pageNumber ?: 0
        searchAppsUseCase.invoke(query, pageToRetrieve).onEach {
            val currentState = _appListState.value ?: SearchState()
            when (it) {
                is Resource.Loading -> {
                    _appListState.value = currentState.copy(loading = true, error = null)
                }
                is Resource.Data -> {
                    val apps = upAppModelMapper.domainToModel(it.data)
                    Log.d("AppSearchViewModel", "search result for: $lastSearch, page: $pageToRetrieve")
                    apps.forEach {
                        Log.d("AppSearchViewModel", "ID: ${it.id} - ${it.name}")
                    }
                    // copy is shallow, so this list is shared by the old and new state and keeps
                    // growing across pages.
                    currentState.searchResults.addAll(apps)
                    _appListState.value = currentState.copy(lastResults = apps, endOfResults = apps.isEmpty(), loading = false, error = null)
                }
                is Resource.Error -> {
                    // searchNextPage counted the page before asking; a failed page is asked again.
                    val pageNumber = if (paging) pageToRetrieve - 1 else pageToRetrieve
                    _appListState.value = currentState.copy(loading = false, error = it.error.message, pageNumber = pageNumber)
                }
            }
        }.launchIn(viewModelScope)
    }
}
