package com.quametia.domain.subscription

/**
 * A plan as offered by the backend; a price of 0.0 is the free plan.
 */
data class Subscription(
    val id: String,
    val title: String,
    val description: String,
    val price: Double
)
