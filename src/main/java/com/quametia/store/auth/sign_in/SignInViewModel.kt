/*
 * Drives the sign-in screen. signIn collects the sign-in flow in viewModelScope, and on a data
 * result it runs the account sync, device app sync and password reset before it decides whether
 * sign-in succeeded. Each step is published as a SignInState through LiveData. A failed account
 * sync turns a login the server accepted into a failure and triggers logout. autoSignIn reuses
 * signIn with credentials from fetchMessagingDataUseCase, and checkSubscription forwards each
 * SessionState emission to its own LiveData.
 */
package com.quametia.store.auth.sign_in

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.quametia.domain.Resource
import com.quametia.domain.auth.session.SessionState
import com.quametia.domain.use_case.CheckTokenAndSubscriptionUseCase
import com.quametia.domain.use_case.FetchMessagingDataUseCase
import com.quametia.domain.use_case.LogoutAccountUseCase
import com.quametia.domain.use_case.ResetMatrixPasswordIfNeededUseCase
import com.quametia.domain.use_case.SignInUseCase
import com.quametia.domain.use_case.SyncAccountDataUseCase
import com.quametia.domain.use_case.SyncDeviceAppsWithServerUseCase

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class SignInViewModel(
    private val signInUseCase: SignInUseCase,
    private val syncAccountDataUseCase: SyncAccountDataUseCase,
    private val syncDeviceAppsWithServerUseCase: SyncDeviceAppsWithServerUseCase,
    private val checkTokenAndSubscriptionUseCase: CheckTokenAndSubscriptionUseCase,
    private val logoutAccountUseCase: LogoutAccountUseCase,
    private val fetchMessagingDataUseCase: FetchMessagingDataUseCase,
    private val resetMatrixPasswordIfNeededUseCase: ResetMatrixPasswordIfNeededUseCase
) : ViewModel() {

    private val _signInState = MutableLiveData<SignInState>()
    val signInState: LiveData<SignInState> = _signInState

    private val _sessionState = MutableLiveData<SessionState>()
    val sessionState: LiveData<SessionState> = _sessionState

    /**
     * Posts a loading state at once. Each call launches a new collector, and collectors from
     * earlier calls are not cancelled.
     */
    fun signIn(username: String, password: String) {
        _signInState.postValue(SignInState(isLoading = true))
        signInUseCase.invoke(username, password).onEach { resource ->
            when (resource) {
                is Resource.Data -> {
                    val signInResult = resource.data
                    // These three calls run one after another inside the collector, so the success
                    // state is posted only after all of them finish. Only syncDataResult affects
                    // the outcome; the other two results are discarded.
                    val syncDataResult = syncAccountDataUseCase.invoke(username, password)
                    syncDeviceAppsWithServerUseCase.invoke()
                    resetMatrixPasswordIfNeededUseCase.invoke(username, password)
                    // Signed in only if the server accepted the login and the account data sync did not fail
                    val isUserSignedIn = signInResult && (syncDataResult !is Resource.Error)
                    val state = SignInState(
                        signInSuccess = isUserSignedIn
                    )
                    _signInState.postValue(state)
                    if (!isUserSignedIn) {
                        // Logout runs as its own flow in viewModelScope and is not awaited before
                        // the error is posted.
                        logoutAccountUseCase.invoke().launchIn(viewModelScope)
                        // This error is posted right after the failure state. Because postValue
                        // keeps only the latest pending value, observers may see just this error.
                        _signInState.postValue(
                            SignInState(
                                error = "Error in log-in process"
                            )
                        )
                    }
                }
                is Resource.Error -> {
                    // For example, a message of "401" becomes "Check your username and password",
                    // while null or an unlisted code falls through to the generic message.
                    val errorMessage = parseError(resource.error.message)
                    _signInState.postValue(
                        SignInState(
                            error = errorMessage
                        )
                    )
                }
                is Resource.Loading -> {
                    _signInState.postValue(
                        SignInState(isLoading = true)
                    )
                }
            }
        }.launchIn(viewModelScope)
    }

    fun checkSubscription() {
        checkTokenAndSubscriptionUseCase.invoke().onEach {
            _sessionState.postValue(it)
        }.launchIn(viewModelScope)
    }

    fun autoSignIn() {
        viewModelScope.launch {
            // If the fetch returns null, no sign-in is attempted and no state is posted.
            fetchMessagingDataUseCase.invoke()?.let { messagingData ->
                signIn(
                    username = messagingData.username,
                    password = messagingData.password,
                )
            }
        }
    }

    /**
     * Matches the message against status-code strings, and codes 500, 501 and 503 share one
     * message. Any other code, such as "502", gets the generic text.
     */
    private fun parseError(errorMessage: String?): String {
        return when (errorMessage) {
            "400" -> "Error happened in sign-in process"
            "401" -> "Check your username and password"
            "403" -> "Forbidden, check your username and password."
            "404" -> "Not found, please try again later"
            "500", "501", "503" -> "Service unavailable, please try again later"
            else -> "Error happened in sign-in process, please re-check your username and password."
        }
    }
}
