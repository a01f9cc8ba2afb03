package com.quametia.store.app_store.recommended

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quametia.domain.Resource
import com.quametia.domain.use_case.GetRecommendedAppsUseCase
import com.quametia.store.app_store.AppsListState
import com.quametia.store.app_store.model.UpAppModel
import com.quametia.store.app_store.model.UpAppModelMapper
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Private to this file, so no other file can use this tag.
 */
private const val TAG = "RecommendedAppsViewMode"

class RecommendedAppsViewModel(
    private val getRecommendedAppsUseCase: GetRecommendedAppsUseCase,
    private val upAppModelMapper: UpAppModelMapper
) :
    ViewModel() {

    /**
     * Backing property to avoid state updates from other classes
     */
    private val _recommendedAppsState: MutableLiveData<AppsListState<UpAppModel>> =
        MutableLiveData()

    /**
     * The UI observes this LiveData to get its state updates
     */
    val recommendedAppsState: LiveData<AppsListState<UpAppModel>> = _recommendedAppsState


    /**
     * Passes the number of apps already held (0 before any load) to the use case. Each call starts
     * another collection that ends when the ViewModel is cleared.
     */
    fun getRecommendedApps(forceRefresh: Boolean = false) {
        getRecommendedAppsUseCase(
            forceRefresh,
            _recommendedAppsState.value?.apps?.size ?: 0
        ).onEach { dataState ->
            val currentState = _recommendedAppsState.value ?: AppsListState()
            when (dataState) {
                is Resource.Loading -> {
                    // Loading only raises the flag, so apps already shown stay visible.
                    _recommendedAppsState.value = currentState.copy(
                        isLoading = true
                    )
                }
                is Resource.Data -> {
                    val newAppModels = upAppModelMapper.domainToModel(dataState.data)
                    val totalApps = currentState.apps + newAppModels
                    // lastPage carries just this batch so the UI can append it, while apps
                    // holds the accumulated total.
                    _recommendedAppsState.value = currentState.copy(
                        isLoading = false,
                        apps = totalApps,
                        error = null,
                        lastPage = newAppModels
                    )
                }
                is Resource.Error -> {
                    // Errors keep the existing apps and end loading, so the page can be asked for
                    // again. A null message falls back to fixed text.
                    _recommendedAppsState.value = currentState.copy(
                        isLoading = false,
                        error = dataState.error.message ?: "Error loading recommended apps"
                    )
                }
            }
        }.launchIn(viewModelScope)
    }
}
