/*
 * Snapshot of one subscription check; defaults mean idle, invalid and error-free.
 */
package com.quametia.store.checkout

data class SubscriptionStatus(
    val isLoading: Boolean = false,
    val isValid: Boolean = false,
    val error: String? = null
)
