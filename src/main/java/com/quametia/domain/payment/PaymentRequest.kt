/*
 * Parameters for a checkout; couponCode may be null, and username defaults to null and can be
 * reassigned.
 */
package com.quametia.domain.payment

data class PaymentRequest(
    val currencyCode: String,
    val countryCode: String,
    val subscriptionId: String,
    val couponCode: String?,
    var username: String? = null
)
