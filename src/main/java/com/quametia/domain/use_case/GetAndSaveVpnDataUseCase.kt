/*
 * Fetches the VPN configuration from the account repository and stores it through the providers
 * repository.
 */
package com.quametia.domain.use_case

import com.quametia.domain.Resource
import com.quametia.domain.account.AccountRepository
import com.quametia.domain.providers.ProvidersRepository
import com.quametia.domain.providers.VpnData

class GetAndSaveVpnDataUseCase(
    private val accountRepository: AccountRepository,
    private val providersRepository: ProvidersRepository
) {

    suspend operator fun invoke() {
        val vpnDataResource = accountRepository.getVpnConfiguration()
        // Any non-Data result is ignored: stored VPN data stays unchanged and the caller is not
        // told of the failure.
        if (vpnDataResource is Resource.Data) {
            providersRepository.insertVpnData(vpnDataResource.data)
        }
    }

}
