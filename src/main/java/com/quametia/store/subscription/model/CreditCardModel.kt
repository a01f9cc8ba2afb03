/*
 * Holds the card details as the user entered them, all as strings, ready to be copied into a
 * validation request.
 */
package com.quametia.store.subscription.model

data class CreditCardModel(
    val currency: String,
    val cardProvider: String,
    val number: String,
    val expirationMonth: String,
    val expirationYear: String,
    val name: String,
    val ccv: String
)
