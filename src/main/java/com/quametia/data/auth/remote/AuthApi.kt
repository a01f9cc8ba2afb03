/*
 * Remote auth contract that reports success or failure through Resource instead of throwing.
 */
package com.quametia.data.auth.remote

import com.quametia.domain.Resource
import com.quametia.domain.auth.register.AccountResponse
import com.quametia.domain.auth.register.RegisterRequest
import com.quametia.domain.auth.signin.SignInRequest
import com.quametia.domain.auth.signin.SignInResponse

interface AuthApi {

    /**
     * RetrofitAuthApi and MockAuthApi both implement this contract.
     */
    suspend fun login(request: SignInRequest): Resource<SignInResponse>

    suspend fun register(request: RegisterRequest): Resource<AccountResponse>
}
