/*
 * Immutable snapshot of a reset request's progress, username and error.
 */
package com.quametia.store.passwordreset

data class RequestResetPasswordState(
    val isLoading: Boolean = false,
    val username: String? = null,
    val done: Boolean = false,
    val error: String? = null,
)
