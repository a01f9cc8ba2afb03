/*
 * Domain auth service that passes login and registration straight to an AuthApi and keeps the
 * token in a memory cache backed by the local source. putToken updates both the cache and storage,
 * and getToken reads storage only while the cache is null. The username is never cached and always
 * goes straight to storage.
 */
package com.quametia.data.auth.remote

import com.quametia.data.auth.local.AuthLocalSource
import com.quametia.domain.Resource
import com.quametia.domain.auth.AuthService
import com.quametia.domain.auth.register.AccountResponse
import com.quametia.domain.auth.register.RegisterRequest
import com.quametia.domain.auth.signin.SignInRequest
import com.quametia.domain.auth.signin.SignInResponse

class AuthServiceImpl(
    private val authApi: AuthApi,
    private val localSource: AuthLocalSource
) : AuthService {

    /**
     * Null means either not yet loaded or no token saved, so a missing token makes every getToken
     * call read storage again.
     */
    private var cachedToken: String? = null

    override suspend fun login(request: SignInRequest): Resource<SignInResponse> {
        return authApi.login(request)
    }

    override suspend fun register(request: RegisterRequest): Resource<AccountResponse> {
        return authApi.register(request)
    }

    override fun getToken(): String? {
        // check token cache
        // if cache is not null, return cache
        // else return getToken from local source
        if (cachedToken == null) {
            cachedToken = localSource.getToken()
        }
        return cachedToken
    }

    override fun putToken(token: String?) {
        // save on cache
        // save on local source
        cachedToken = token
        localSource.saveToken(token)
    }

    override fun putUsername(username: String?) {
        localSource.saveUsername(username)
    }

    override fun getUsername(): String? {
        return localSource.getUsername()
    }

}
