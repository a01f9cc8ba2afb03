/*
 * Contract for turning domain subscriptions, one at a time or as a list, into SubscriptionModel
 * values.
 */
package com.quametia.store.subscription.model

import com.quametia.domain.subscription.Subscription

interface SubscriptionModelMapper {

    fun domainToModel(subscription: Subscription): SubscriptionModel

    fun domainToModel(subscriptions: List<Subscription>): List<SubscriptionModel>

}
