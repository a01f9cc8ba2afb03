/*
 * Builds the details view model for the single app id given at construction, taking each use case
 * and mapper from the shared AppContainer every time create runs.
 */
package com.quametia.store.common.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.quametia.store.app_details.AppDetailsViewModel
import com.quametia.store.common.AppContainer

/**
 * Utility for [AppDetailsViewModel] initialization and injection of required dependencies
 */
class AppDetailsViewModelFactory(
        private val appContainer: AppContainer,
        private val appId: String
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The result does not depend on modelClass; the cast to T is erased at run time, so it
        // passes here whatever type was requested.
        return initUpAppDetailsViewModel() as T
    }

    private fun initUpAppDetailsViewModel(): AppDetailsViewModel {
        return AppDetailsViewModel(
                appId,
                appContainer.provideGetAppDetailsUseCase(),
                appContainer.provideDownloadApkUseCase(),
                appContainer.provideGetInstalledAppUseCase(),
                appContainer.provideCheckDownloadingUseCase(),
                appContainer.provideUpAppModelMapper(),
                appContainer.provideUpAppDetailsModelMapper()
        )
    }
}
