/*
 * Holds a single status string as the result of a card check.
 */
package com.quametia.domain.payment

data class CheckCardResponse(
    val status: String,
)
