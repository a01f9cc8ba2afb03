/*
 * Runs registration. registerAccount posts a loading state, then collects the RegisterUseCase flow
 * and maps each Resource emission onto a new RegisterState in registerState. Each post replaces
 * the previous state whole, so no flag carries over between states. Errors become user-facing
 * text: IO failures by exception type, IllegalArgumentException by its own message, and any other
 * error by reading its message as an HTTP status code.
 */
package com.quametia.store.auth.register

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quametia.domain.Resource
import com.quametia.domain.use_case.RegisterUseCase
import java.io.IOException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class RegisterViewModel(private val registerUseCase: RegisterUseCase):ViewModel() {
    /**
     * Starts with no value, so observers receive nothing until the first registerAccount call.
     */
    private val _registerState: MutableLiveData<RegisterState> = MutableLiveData()
    val registerState: LiveData<RegisterState> get() = _registerState

    fun registerAccount(username:String,password:String,firstName:String?,lastName:String?,email:String?,phone:String?){
        // postValue works from any thread but merges posts made before the main thread runs. A
        // fast Loading followed by Data may therefore reach observers only as the success state.
        _registerState.postValue(RegisterState(isLoading = true))
        // Each call starts its own collection in viewModelScope, which is cancelled when the
        // ViewModel is cleared.
        registerUseCase.invoke(username, password, firstName, lastName, email, phone).onEach {
            when (it){
                is Resource.Data -> {
                    _registerState.postValue(RegisterState(registerSuccess = true))
                }
                is Resource.Error -> {
                    val cause = it.error
                    var errorMessage:String? = null
                    when(cause){
                        is IOException -> {
                            errorMessage = parseIOException(cause)
                        }
                        is IllegalArgumentException -> {
                            // A null message gives a state whose error is null.
                            errorMessage = cause.message
                        }
                        else -> {
                            // For example, message "401" becomes "Check your username and
                            // password", while "HTTP 401" falls to the generic text.
                            errorMessage = parseError(cause.message)
                        }
                    }
                    _registerState.postValue(RegisterState(error = errorMessage))
                }
                is Resource.Loading -> {
                    _registerState.postValue(RegisterState(isLoading = true))
                }
            }
        }.launchIn(viewModelScope)
    }

    private fun parseIOException(io:IOException):String{
        return when(io){
            is SocketTimeoutException -> "There was an issue with the registration process - Timeout connection"
            is UnknownHostException -> "There was an issue with the registration process - Network connection"
            is SocketException -> "There was an issue with the registration process - Network connection"
            else -> "There was an issue with the registration process - Network connection"
        }
    }

    private fun parseError(message:String?):String{
        // Matches the whole message exactly. 500, 501 and 503 share one text.
        return when(message){
            "404" -> "Not found, please try again later"
            "401" -> "Check your username and password"
            "500" -> "Service unavailable, please try again later"
            "503" -> "Service unavailable, please try again later"
            "501" -> "Service unavailable, please try again later"
            "403" -> "Forbidden, check your username and password."
            "400" -> "Error happened in register process"
            else -> "Error happened in registration process, please try again later."
        }
    }
}
