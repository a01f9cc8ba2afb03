/*
 * Abstracts storing and reading back VPN, messaging and shared records, with insertData overloaded
 * by record type, nullable fetches and a clearAll.
 */
package com.quametia.data.providers

import com.quametia.domain.providers.MessagingData
import com.quametia.domain.providers.SharedData
import com.quametia.domain.providers.VpnData

interface UPProvider {
    fun insertData(vpnData: VpnData)
    fun insertData(messagingData: MessagingData)
    fun insertData(sharedData: SharedData)
    fun fetchVpnData(): VpnData?
    suspend fun fetchMessagingData(): MessagingData?
    suspend fun fetchSharedData(): SharedData?
    fun clearAll()
}
