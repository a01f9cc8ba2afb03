/*
 * Retrofit endpoint declarations for auth: each call POSTs its request as the body, converted by
 * the client's converter, and returns the parsed response or throws.
 */
package com.quametia.data.auth.remote

import com.quametia.domain.auth.register.AccountResponse
import com.quametia.domain.auth.register.RegisterRequest
import com.quametia.domain.auth.signin.SignInRequest
import com.quametia.domain.auth.signin.SignInResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthClient {
    /**
     * Resolved against the Retrofit base URL.
     */
    @POST("login")
    suspend fun login(@Body request: SignInRequest): SignInResponse

    @POST("sign-up")
    suspend fun register(@Body request: RegisterRequest): AccountResponse
}
