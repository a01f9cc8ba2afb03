/*
 * Immutable snapshot of subscription loading: busy flag, loaded subscriptions and optional error
 * text.
 */
package com.quametia.store.subscription

import com.quametia.store.subscription.model.SubscriptionModel

data class SubscriptionsState(
    val isLoading: Boolean = false,
    val subscriptions: List<SubscriptionModel> = emptyList(),
    val error: String? = null
)
