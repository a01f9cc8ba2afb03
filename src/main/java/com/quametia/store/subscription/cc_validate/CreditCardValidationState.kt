/*
 * Card validation status; defaults mean idle, not yet valid, no error.
 */
package com.quametia.store.subscription.cc_validate

class CreditCardValidationState (
    val isLoading: Boolean = false,
    val isValid: Boolean = false,
    val error: String? = null
)
