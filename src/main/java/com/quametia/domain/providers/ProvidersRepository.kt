/*
 * Stores and reads back shared credentials, VPN settings and messaging login data, with one call
 * that clears them.
 */
package com.quametia.domain.providers

interface ProvidersRepository {
    /**
     * The result is nullable, so callers must handle a missing value.
     */
    suspend fun fetchSharedCredentials(): SharedData?
    fun insertSharedCredentials(sharedData: SharedData)

    fun insertVpnData(vpnData: VpnData)
    fun fetchVpnData(): VpnData?

    fun insertMessagingData(messagingData: MessagingData)
    suspend fun fetchMessagingData(): MessagingData?

    fun clearData()
}
