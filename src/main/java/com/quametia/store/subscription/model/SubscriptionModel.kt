package com.quametia.store.subscription.model

/**
 * A plan as the subscription screen shows it.
 */
data class SubscriptionModel(
    val id: String,
    val name: String,
    val description: String,
    val price: Double
)
