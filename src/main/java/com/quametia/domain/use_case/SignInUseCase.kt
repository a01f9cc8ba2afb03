/*
 * Signs in with a username and password and reports the outcome as a flow. On a data response, the
 * token and username are written through the auth service and onto the session, and then true is
 * emitted. Error and loading responses from login are passed on as matching states.
 */
package com.quametia.domain.use_case

import com.quametia.domain.Resource
import com.quametia.domain.auth.AuthService
import com.quametia.domain.auth.session.AuthSession
import com.quametia.domain.auth.signin.SignInRequest
import com.quametia.domain.auth.signin.SignInResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class SignInUseCase(
    private val authService: AuthService,
    private val authSession: AuthSession
) {
    operator fun invoke (username:String,password:String) : Flow<Resource<Boolean>> = flow{
        val loginRequest = SignInRequest(username,password)

        val signInResponse = authService.login(loginRequest)

        if(signInResponse is Resource.Data){
            val response: SignInResponse = signInResponse.data
            val token = response.token
            // Both stores are written before success is emitted, so a collector reacting to true
            // already finds the token and username set.
            authService.putToken(token)
            authService.putUsername(username)
            authSession.token = token
            authSession.username = username
            emit(Resource.success(true))

        }else if(signInResponse is Resource.Error){
            emit(Resource.error(signInResponse.error))
        }else if (signInResponse is Resource.Loading) {
            emit(Resource.loading())
        }
    }
}
