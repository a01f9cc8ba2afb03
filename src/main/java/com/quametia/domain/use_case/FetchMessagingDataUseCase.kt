/*
 * Suspends while the providers repository fetches messaging data, and returns that result
 * unchanged, which may be null.
 */
package com.quametia.domain.use_case

import com.quametia.domain.providers.MessagingData
import com.quametia.domain.providers.ProvidersRepository

class FetchMessagingDataUseCase(
    private val providersRepository: ProvidersRepository
) {
    suspend operator fun invoke(): MessagingData? {
        return providersRepository.fetchMessagingData()
    }
}
