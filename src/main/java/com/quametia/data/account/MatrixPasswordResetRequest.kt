package com.quametia.data.account

/**
 * Asks the backend to set the messaging password to the one just used to sign in.
 */
data class MatrixPasswordResetRequest(
    val username: String,
    val password: String
)
