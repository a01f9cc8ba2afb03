/*
 * Fetches the account subscription as a flow that first emits loading. It then emits the
 * repository's Resource exactly as received, whether it holds data or an error.
 */
package com.quametia.domain.use_case

import com.quametia.domain.Resource
import com.quametia.domain.subscription.AccountSubscription
import com.quametia.domain.subscription.SubscriptionRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetAccountSubscriptionUseCase(
    private val subscriptionRepository: SubscriptionRepository
) {
    operator fun invoke(): Flow<Resource<AccountSubscription>> = flow {
        emit(Resource.loading())

        val subscriptionResponse = subscriptionRepository.getAccountSubscription()

        emit(subscriptionResponse)
    }
}
