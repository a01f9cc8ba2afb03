/*
 * Wraps the given server URL and credentials in a MessagingData record and hands it to the
 * providers repository to be stored.
 */
package com.quametia.domain.use_case

import com.quametia.domain.providers.MessagingData
import com.quametia.domain.providers.ProvidersRepository

class SaveMessagingDataUseCase(
    private val providersRepository: ProvidersRepository

) {
    suspend operator fun invoke(serverUrl:String,username:String,password:String){

        providersRepository.insertMessagingData(
            messagingData = MessagingData(serverUrl, username, password)
        )
    }

}
