/*
 * Immutable snapshot of session flags, with an optional error message that defaults to null.
 */
package com.quametia.domain.auth.session

data class SessionState (
    val loginRequired: Boolean,
    val autoLogin: Boolean,
    val subscriptionRequired: Boolean,
    val error: String? = null
)
