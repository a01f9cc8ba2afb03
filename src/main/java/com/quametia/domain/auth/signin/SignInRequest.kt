package com.quametia.domain.auth.signin

/**
 * Credentials sent to the login endpoint.
 */
data class SignInRequest(
    val username: String,
    val password: String
)
