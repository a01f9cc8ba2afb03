/*
 * Immutable coupon snapshot holding a loading flag, the discounted price, the applied code, or an
 * error message.
 */
package com.quametia.store.subscription

data class CouponCodeState(
    val isLoading: Boolean = false,
    val newPrice: Double? = null,
    val couponCode: String? = null,
    val error: String? = null
)
