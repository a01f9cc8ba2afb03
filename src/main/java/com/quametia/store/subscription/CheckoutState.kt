/*
 * Immutable checkout snapshot holding a loading flag, the payment URL once received, or an error
 * message.
 */
package com.quametia.store.subscription

data class CheckoutState(
    val isLoading: Boolean = false,
    val checkoutUrl : String?  = null,
    val error : String? = null
)
