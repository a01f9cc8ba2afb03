/*
 * Plain data holder for a subscription id, its expiry text and type.
 */
package com.quametia.data.subscription

data class AccountSubscriptionResponse(
    val subscriptionId: String,
    val validUntil: String,
    val type: String
)
