/*
 * Runs the splash startup checks as flows collected in the view model's scope and republishes
 * their results as LiveData. loadInstalledApps reduces the installed-apps Resource stream to a
 * Boolean that becomes true once loading ends, whether it succeeded or failed. checkSessionExist
 * forwards each SessionState unchanged, and SplashActivity calls it only after that Boolean turns
 * true.
 */
package com.quametia.store.splash

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quametia.domain.Resource
import com.quametia.domain.auth.session.SessionState
import com.quametia.domain.use_case.CheckTokenAndSubscriptionUseCase
import com.quametia.domain.use_case.GetInstalledAppsUseCase
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class SplashViewModel(
    private val getInstalledAppsUseCase: GetInstalledAppsUseCase,
    private val checkTokenAndSubscriptionUseCase: CheckTokenAndSubscriptionUseCase
) : ViewModel() {

    private val _sessionState= MutableLiveData<SessionState>()
    val sessionState: LiveData<SessionState> = _sessionState

    private val _installedAppsLoadState= MutableLiveData<Boolean>()
    val installedAppsLoadState: LiveData<Boolean> = _installedAppsLoadState

    /**
     * Each call starts another collection, so repeated calls leave several flows posting into the
     * same LiveData.
     */
    fun checkSessionExist()  {
        checkTokenAndSubscriptionUseCase().onEach { state ->
            _sessionState.postValue(state)
        }.launchIn(viewModelScope)
    }

    fun loadInstalledApps(){
        getInstalledAppsUseCase(true).onEach { resource ->
            when (resource) {
                is Resource.Data -> {
                    _installedAppsLoadState.postValue(true)
                }
                is Resource.Error -> {
                    // An error still counts as finished, so a failed app load does not block the
                    // session check.
                    _installedAppsLoadState.postValue(true)
                }
                is Resource.Loading -> {
                    _installedAppsLoadState.postValue(false)
                }
            }
        }.launchIn(viewModelScope)
    }
}
