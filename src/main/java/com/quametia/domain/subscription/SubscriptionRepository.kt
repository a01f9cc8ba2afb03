/*
 * Loads the subscription options for an optional coupon code, the account's subscription and a
 * yes/no check, each wrapped in Resource.
 */
package com.quametia.domain.subscription

import com.quametia.domain.Resource

interface SubscriptionRepository {
    suspend fun getSubscriptions(couponCode: String?): Resource<List<Subscription>>
    suspend fun getAccountSubscription(): Resource<AccountSubscription>
    suspend fun checkAccountSubscription(): Resource<Boolean>
}
