/*
 * Pairs a subscription identifier with the number of days it stays valid.
 */
package com.quametia.domain.subscription

data class AccountSubscription(
    val subscriptionId : String,
    val daysValidLeft: Int
)
