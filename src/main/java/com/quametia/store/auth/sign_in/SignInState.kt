/*
 * Immutable snapshot of sign-in progress, success, and an optional error message.
 */
package com.quametia.store.auth.sign_in

data class SignInState(
    val isLoading: Boolean = false,
    val signInSuccess: Boolean = false,
    val error: String? = null
)
