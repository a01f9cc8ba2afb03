/*
 * Implements ProvidersRepository as a thin pass-through to one UPProvider: each insert calls the
 * insertData overload that matches its argument's type, and each fetch returns the provider's
 * nullable result unchanged.
 */
package com.quametia.data.providers

import com.quametia.domain.providers.MessagingData
import com.quametia.domain.providers.ProvidersRepository
import com.quametia.domain.providers.SharedData
import com.quametia.domain.providers.VpnData

internal class ProvidersRepositoryImpl(
    private val upProvider: UPProvider,
) : ProvidersRepository {
    override fun insertVpnData(vpnData: VpnData) {
        upProvider.insertData(vpnData)
    }

    override fun fetchVpnData(): VpnData? {
        return upProvider.fetchVpnData()
    }

    override fun insertSharedCredentials(sharedData: SharedData) {
        upProvider.insertData(sharedData)
    }

    override suspend fun fetchSharedCredentials(): SharedData? {
        return upProvider.fetchSharedData()
    }

    override fun insertMessagingData(messagingData: MessagingData) {
        upProvider.insertData(messagingData)
    }

    override suspend fun fetchMessagingData(): MessagingData? {
        return upProvider.fetchMessagingData()
    }

    /**
     * Delegates to clearAll; in UPProviderImpl that removes shared and messaging data but not VPN
     * data.
     */
    override fun clearData() {
        upProvider.clearAll()
    }
}
