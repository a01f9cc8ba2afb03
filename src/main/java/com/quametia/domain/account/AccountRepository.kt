/*
 * Declares account storage, the password-reset flag and remote account calls; the suspend calls
 * wrap their results in Resource so callers can handle data, error and loading.
 */
package com.quametia.domain.account

import com.quametia.domain.Resource
import com.quametia.domain.auth.register.AccountResponse
import com.quametia.domain.providers.VpnData

interface AccountRepository {
    fun saveAccount(account: UPAccount)
    /**
     * The return type is nullable, so callers must handle having no account.
     */
    fun getAccount(): UPAccount?
    suspend fun checkUsernameAvailable(potentialUsername: String): Resource<Boolean>
    suspend fun requestPasswordReset(username: String): Resource<Boolean>
    suspend fun requestMatrixPasswordReset(username: String, password: String): Resource<Boolean>
    suspend fun getVpnConfiguration(): Resource<VpnData>
    fun getPasswordResetRequested(): Boolean
    fun setPasswordResetRequested(requested: Boolean)
    suspend fun fetchMyAccount(): Resource<AccountResponse>
    fun clearData()
}
