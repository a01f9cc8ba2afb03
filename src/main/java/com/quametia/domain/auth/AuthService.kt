/*
 * Declares registration and sign-in as suspend calls that return results wrapped in Resource, with
 * plain synchronous accessors for a username and a token that accept and return null.
 */
package com.quametia.domain.auth

import com.quametia.domain.Resource
import com.quametia.domain.auth.register.AccountResponse
import com.quametia.domain.auth.register.RegisterRequest
import com.quametia.domain.auth.signin.SignInRequest
import com.quametia.domain.auth.signin.SignInResponse

interface AuthService {
    suspend fun register(request: RegisterRequest): Resource<AccountResponse>
    suspend fun login(request: SignInRequest): Resource<SignInResponse>

    /**
     * Setters take nullable values, so callers may pass null as well as a real value.
     */
    fun putUsername(username: String?)
    fun getUsername(): String?

    fun putToken(token: String?)
    fun getToken():String?
}
