/*
 * Converts domain subscriptions into SubscriptionModel values, renaming title to name and copying
 * id, description and price unchanged.
 */
package com.quametia.store.subscription.model

import com.quametia.domain.subscription.Subscription

class DefaultSubscriptionModelMapper : SubscriptionModelMapper {

    override fun domainToModel(subscription: Subscription) =
        SubscriptionModel(
            id = subscription.id,
            name = subscription.title,
            description = subscription.description,
            price = subscription.price
        )

    /**
     * Maps each element through the single-item form, keeping list order; an empty list gives an
     * empty list.
     */
    override fun domainToModel(subscriptions: List<Subscription>) =
        subscriptions.map { domainToModel(it) }

}
