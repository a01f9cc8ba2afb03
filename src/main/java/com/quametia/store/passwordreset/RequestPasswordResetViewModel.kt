/*
 * Drives a password reset request for one username and publishes its progress as observable state.
 * requestPasswordReset launches a coroutine in the view model's scope, posts a loading state,
 * awaits the use case, then maps its Resource result to a finished, failed or still-loading
 * RequestResetPasswordState. Each posted state carries the username passed in and replaces the
 * previous state whole.
 */
package com.quametia.store.passwordreset

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quametia.domain.Resource
import com.quametia.domain.use_case.RequestPasswordResetUseCase
import kotlinx.coroutines.launch

class RequestPasswordResetViewModel(
    private val requestPasswordResetUseCase:RequestPasswordResetUseCase,
) : ViewModel() {
    private val _requestState = MutableLiveData<RequestResetPasswordState>()
    val requestState: LiveData<RequestResetPasswordState> = _requestState

    /**
     * Each call starts its own coroutine, so two quick calls both post states and whichever result
     * is posted last is what observers keep.
     */
    fun requestPasswordReset(username: String) {
        viewModelScope.launch {
            // Posted before the use case runs, so observers see loading while the request is
            // pending.
            _requestState.postValue(
                RequestResetPasswordState(
                    isLoading = true,
                    username = username,
                )
            )
            val response = requestPasswordResetUseCase.invoke(username)
            when (response) {
                is Resource.Data -> {
                    _requestState.postValue(
                        RequestResetPasswordState(
                            isLoading = false,
                            done = true,
                            username = username
                        )
                    )
                }
                is Resource.Error -> {
                    _requestState.postValue(
                        RequestResetPasswordState(
                            isLoading = false,
                            done = false,
                            username = username,
                            error = response.error.message ?: "Error requesting reset password, try again later.",
                        )
                    )
                }
                is Resource.Loading -> {
                    _requestState.postValue(
                        RequestResetPasswordState(
                            isLoading = true,
                            username = username
                        )
                    )
                }
            }
        }

    }
}
