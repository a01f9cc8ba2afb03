/*
 * Holds the registration screen state: loading, success, or an error message.
 */
package com.quametia.store.auth.register

data class RegisterState(
    val isLoading: Boolean = false,
    val registerSuccess: Boolean = false,
    val error: String? = null,
)
