/*
 * Declares the remote account operations as suspend functions that each report their outcome as a
 * Resource; AccountRetrofitApi and FakeRemoteAccountSource implement it.
 */
package com.quametia.data.account

import com.quametia.domain.Resource
import com.quametia.domain.auth.register.AccountResponse

interface RemoteAccountSource {
    suspend fun getVpnConfiguration(): Resource<String>
    suspend fun getMyAccount(): Resource<AccountResponse>
    suspend fun checkUsernameAvailable(potentialUsername: String): Resource<Boolean>

    // Reset
    suspend fun requestPasswordReset(username: String): Resource<Boolean>
    /**
     * Unlike requestPasswordReset, this call takes a password along with the username.
     */
    suspend fun requestMatrixPasswordReset(username: String, password: String): Resource<Boolean>
}
