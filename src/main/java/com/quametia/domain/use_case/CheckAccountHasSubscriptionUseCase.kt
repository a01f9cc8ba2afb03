/*
 * Exposes the account's subscription state as a cold flow that emits loading, then whether any
 * valid days remain, or the repository's error.
 */
package com.quametia.domain.use_case

import com.quametia.domain.Resource
import com.quametia.domain.subscription.SubscriptionRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class CheckAccountHasSubscriptionUseCase(
    private val subscriptionRepository: SubscriptionRepository
) {
    operator fun invoke(): Flow<Resource<Boolean>> = flow {
        emit(Resource.loading())

        val response = subscriptionRepository.getAccountSubscription()
        if (response is Resource.Data){
            // Missing data or a missing day count counts as 0, so 3 days gives true and 0 gives
            // false.
            emit(Resource.success((response.data?.daysValidLeft ?: 0) > 0))
        }
        else if (response is Resource.Error) {
            emit(Resource.error(response.error))
        }


    }
}
