package com.quametia.domain.use_case

import com.quametia.domain.Resource
import com.quametia.domain.subscription.Subscription
import com.quametia.domain.subscription.SubscriptionRepository

class GetSubscriptionsUseCase(
    private val subscriptionRepository: SubscriptionRepository
) {
    /**
     * A null coupon asks for the plain plans; the repository result is returned unchanged.
     */
    suspend operator fun invoke(couponCode: String?): Resource<List<Subscription>> {
        return subscriptionRepository.getSubscriptions(couponCode)
    }
}
