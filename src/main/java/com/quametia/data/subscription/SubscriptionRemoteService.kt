/*
 * Contract for the subscription data sources; each call suspends and yields a Resource wrapping
 * plans, account details or a validity flag.
 */
package com.quametia.data.subscription

import com.quametia.domain.Resource
import com.quametia.domain.subscription.AccountSubscription
import com.quametia.domain.subscription.Subscription

interface SubscriptionRemoteService {

    suspend fun getSubscriptions(couponCode: String?): Resource<List<Subscription>>

    suspend fun getAccountSubscription(): Resource<AccountSubscription>

    suspend fun checkAccountSubscription(): Resource<Boolean>
}
