/*
 * Holds the signed-in account as LiveData, loads it once on creation, clears it on logout and
 * schedules a daily update check. State is set with postValue, so it may be written from any
 * thread. Logout cancels all WorkManager work, including the check enqueued by
 * registerCheckAppUpdatesWorker, so that check must be registered again afterwards.
 */
package com.quametia.store.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.quametia.domain.Resource
import com.quametia.domain.auth.register.AccountResponse
import com.quametia.domain.use_case.GetMyAccountUseCase
import com.quametia.domain.use_case.LogoutAccountUseCase
import com.quametia.store.common.Constants
import com.quametia.store.main.worker.CheckAppUpdatesWorker
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class MainViewModel(
    private val getMyAccountUseCase: GetMyAccountUseCase,
    private val logoutAccountUseCase: LogoutAccountUseCase
) : ViewModel() {
    private val _accountState: MutableLiveData<AccountState> = MutableLiveData<AccountState>()
    val accountState: LiveData<AccountState> = _accountState

    /**
     * Runs once per instance inside viewModelScope, so it is cancelled if the view model is
     * cleared first. A Resource that is none of the three cases posts nothing.
     */
    init {
        viewModelScope.launch {
            val response = getMyAccountUseCase.invoke()
            if (response is Resource.Data) {
                val account = accountFromResponse(accountResponse = response.data)
                _accountState.postValue(AccountState(account = account))
            } else if (response is Resource.Loading) {
                _accountState.postValue(AccountState(isLoading = true))
            } else if (response is Resource.Error) {
                _accountState.postValue(AccountState(error = response.error.message))
            }
        }
    }

    /**
     * Copies the five profile fields one to one. The only renames are firstName to firstname and
     * lastName to lastname.
     */
    private fun accountFromResponse(accountResponse: AccountResponse): AccountModel {
        return AccountModel(
            username = accountResponse.username,
            firstname = accountResponse.firstName,
            lastname = accountResponse.lastName,
            email = accountResponse.email,
            phoneNumber = accountResponse.phoneNumber
        )
    }

    fun logout() {
        _accountState.postValue(AccountState(isLoading = true))
        // Every value the logout flow emits, whatever it holds, cancels all work and posts a state
        // with no account.
        logoutAccountUseCase.invoke().onEach {
            // remove all current works
            WorkManager.getInstance().cancelAllWork()

            _accountState.postValue(
                AccountState(account = null)
            )
        }.launchIn(viewModelScope)
    }

    /**
     * The unique name with KEEP leaves an already enqueued check in place. Repeated calls
     * therefore do not restart the 24 hour period or the 5 minute first delay. The check runs only
     * while a network is connected.
     */
    fun registerCheckAppUpdatesWorker() {
        val constraints: Constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val updateRequests = PeriodicWorkRequest.Builder(
            CheckAppUpdatesWorker::class.java, 24, TimeUnit.HOURS
        ).setInitialDelay(5, TimeUnit.MINUTES)
            .setConstraints(constraints).build()
        WorkManager.getInstance().enqueueUniquePeriodicWork(
            Constants.CHECK_APP_UPDATES_WORKER_NAME,
            ExistingPeriodicWorkPolicy.KEEP, updateRequests
        )
    }
}
