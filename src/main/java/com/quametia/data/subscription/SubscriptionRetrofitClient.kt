/*
 * Declares the three payment endpoints that Retrofit turns into HTTP GET calls relative to the
 * service's base URL; each sends the given Authorization header value and returns the Gson-parsed
 * body.
 */
package com.quametia.data.subscription

import com.quametia.domain.subscription.AccountSubscription
import com.quametia.domain.subscription.Subscription
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

interface SubscriptionRetrofitClient {

    @GET("payment/up/subscriptions")
    suspend fun getSubscriptions(
        @Header("Authorization") token: String,
        @Query("couponCode") couponCode: String?
    ): List<Subscription>

    /**
     * Retrofit URL-encodes the username before putting it into the path; for example, "a b"
     * becomes "a%20b".
     */
    @GET("payment/up/details/{username}")
    suspend fun getAccountSubscription(
        @Header("Authorization") token: String,
        @Path("username") username: String
    ): AccountSubscription

    /**
     * The response body must parse as a JSON boolean, or the call fails with a conversion
     * exception.
     */
    @GET("payment/up/subscription/isvalid/{username}")
    suspend fun checkAccountSubscription(
        @Header("Authorization") token: String,
        @Path("username") username: String
    ): Boolean
}
