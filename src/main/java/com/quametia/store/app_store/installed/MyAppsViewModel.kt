/*
 * Subscribes to the installed-apps stream when the view model is created. Each emitted list is
 * wrapped in a fresh AppsListState and posted to LiveData for the fragment. Collection runs in
 * viewModelScope, so it stops when the view model is cleared.
 */
package com.quametia.store.app_store.installed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.quametia.domain.app_store.LocalApp
import com.quametia.domain.use_case.SubscribeInstalledAppsUseCase
import com.quametia.store.app_store.AppsListState

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class MyAppsViewModel(private val subscribeInstalledAppsUseCase: SubscribeInstalledAppsUseCase) : ViewModel() {

    private val _installedAppsState: MutableLiveData<AppsListState<LocalApp>> = MutableLiveData()
    val installedAppsState: LiveData<AppsListState<LocalApp>> = _installedAppsState

    init {
        // launchIn(this) starts collection as a child job of this coroutine, so both are cancelled
        // together with viewModelScope.
        viewModelScope.launch {
            subscribeInstalledAppsUseCase.invoke()
                .onEach { apps ->
                    _installedAppsState.postValue(
                        AppsListState(apps = apps.toMutableList())
                    )
                }.launchIn(this)
        }
    }
}
