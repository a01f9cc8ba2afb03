/*
 * Implements the domain subscription repository by forwarding each call unchanged to the injected
 * SubscriptionRemoteService. The Resource results, success or error, come straight from whichever
 * implementation is passed in.
 */
package com.quametia.data.subscription

import com.quametia.domain.Resource
import com.quametia.domain.subscription.AccountSubscription
import com.quametia.domain.subscription.Subscription
import com.quametia.domain.subscription.SubscriptionRepository

class DefaultSubscriptionRepository(
    private val subscriptionService: SubscriptionRemoteService
) : SubscriptionRepository {

    /**
     * A null coupon code is passed through as is, and the service decides what it means.
     */
    override suspend fun getSubscriptions(couponCode: String?): Resource<List<Subscription>> {
        return subscriptionService.getSubscriptions(couponCode)
    }

    override suspend fun getAccountSubscription(): Resource<AccountSubscription> {
        return subscriptionService.getAccountSubscription()
    }


    override suspend fun checkAccountSubscription(): Resource<Boolean> {
        return subscriptionService.checkAccountSubscription()
    }
}
