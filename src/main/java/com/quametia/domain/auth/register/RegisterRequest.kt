package com.quametia.domain.auth.register

/**
 * Sign-up body. clientIp is null when the device address could not be read.
 */
data class RegisterRequest(
    val username: String,
    val password: String,
    val firstName: String?,
    val lastName: String?,
    val email: String?,
    val phoneNumber: String?,
    val clientIp: String?,
)
