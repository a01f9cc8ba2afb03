/*
 * Card details sent for a card check; username is mutable and optional, defaulting to null.
 */
package com.quametia.domain.payment

data class CheckCardRequest(
    val currencyCard: String,
    val paymentMethod: String,
    val number: String,
    val expiration_month: String,
    val expiration_year: String,
    val name: String,
    val cvv: String,
    var username: String? = null
)
