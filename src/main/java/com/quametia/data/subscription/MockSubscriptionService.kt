/*
 * Serves a fixed, in-memory list of three plans without any network or session access.
 */
package com.quametia.data.subscription

import com.quametia.domain.Resource
import com.quametia.domain.subscription.AccountSubscription
import com.quametia.domain.subscription.Subscription

class MockSubscriptionService : SubscriptionRemoteService {

    private val subscriptions = listOf(
        Subscription(
            "BASIC",
            "Free",
            "Free subscription get basic functionality like, " +
                    "full access to UP Store, limited VPN services and basic messenger application.",
            0.0
        ),
        Subscription("UNPLUGGED", "Month", "Basic subscription get full " +
                "access to all Unplugged Systems services for month", 9.99),
        Subscription("CRYPTO", "Year", "Basic subscription get full " +
                "access to all Unplugged Systems services for year", 99.99),
    )

    private val coupons = listOf("c123", "c987")

    /**
     * Only nullness matters here: any non-null code, whatever its text, yields all three plans,
     * while null yields UNPLUGGED and CRYPTO only.
     */
    override suspend fun getSubscriptions(couponCode: String?): Resource<List<Subscription>> {
        return if (couponCode != null) {
            Resource.success(subscriptions)
        } else {
            Resource.success(subscriptions.filter { it.id != "BASIC" })
        }
    }

    override suspend fun getAccountSubscription(): Resource<AccountSubscription> {
        TODO("Not yet implemented")
    }



    /**
     * Always reports success with true, without checking a session or a server.
     */
    override suspend fun checkAccountSubscription(): Resource<Boolean> {
        return Resource.success(true)
    }

    private enum class COUPON(value: String) {
        UP_WEB("up_web"),
        LIBERTY("liberty")
    }

}
