/*
 * Account repository that hands network calls to a remote source and persistence to a local
 * source, adding its own logic only for the VPN configuration and for clearing data. The VPN
 * configuration arrives as a raw string inside a Resource and is parsed into VpnData, while errors
 * pass through unchanged. Account data and the password-reset flag are kept in the local source.
 */
package com.quametia.data.account

import com.quametia.data.account.local.LocalAccountSource
import com.quametia.domain.Resource
import com.quametia.domain.account.AccountRepository
import com.quametia.domain.account.UPAccount
import com.quametia.domain.auth.register.AccountResponse
import com.quametia.domain.providers.VpnData

class AccountRepositoryImpl(
    private val remoteAccountSource: RemoteAccountSource,
    private val localAccountSource: LocalAccountSource
) : AccountRepository {

    override suspend fun getVpnConfiguration(): Resource<VpnData> {
        val vpnConfigData = remoteAccountSource.getVpnConfiguration()
        if (vpnConfigData is Resource.Data) {
            // A parse that returns null becomes an IllegalArgumentException error, so a success
            // never carries missing VPN data.
            val vpnData = parseVpnData(vpnConfigData.data)
            return vpnData?.let {
                Resource.success(it)
            } ?: Resource.error(IllegalArgumentException("Failed to parse vpn configuration"))
        } else if (vpnConfigData is Resource.Error) {
            return  Resource.error(vpnConfigData.error)
        }
        // Any remote result that is neither Data nor Error is reported as loading, and its
        // contents are dropped.
        return Resource.loading()
    }

    private fun parseVpnData(data: String): VpnData? {
        val vpnConfigParser = VpnConfigParser()
        return vpnConfigParser.parseVpnConfig(data)
    }

    override suspend fun fetchMyAccount(): Resource<AccountResponse> {
        return remoteAccountSource.getMyAccount()
    }

    override suspend fun checkUsernameAvailable(potentialUsername: String) =
        remoteAccountSource.checkUsernameAvailable(potentialUsername)

    override fun saveAccount(account: UPAccount){
        localAccountSource.saveAccountData(account)
    }

    override fun getAccount(): UPAccount? {
        return localAccountSource.getAccount()
    }

    override fun setPasswordResetRequested(requested: Boolean) {
        localAccountSource.setPasswordResetRequested(requested)
    }

    override fun getPasswordResetRequested(): Boolean {
        return localAccountSource.getPasswordResetRequested()
    }

    override suspend fun requestPasswordReset(username: String): Resource<Boolean> {
        return remoteAccountSource.requestPasswordReset(username)
    }

    override suspend fun requestMatrixPasswordReset(
        username: String,
        password: String,
    ): Resource<Boolean> {
        return remoteAccountSource.requestMatrixPasswordReset(username, password)
    }

    override fun clearData() {
        // Clearing also sets the password-reset flag back to false, not just removing the stored
        // account.
        setPasswordResetRequested(false)
        localAccountSource.removeAccountData()
    }
}
