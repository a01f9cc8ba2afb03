/*
 * Carries an id, an access token and a refresh token from sign-in.
 */
package com.quametia.domain.auth.signin

data class SignInResponse(
    val id: String,
    val token: String,
    val refreshToken: String
)
