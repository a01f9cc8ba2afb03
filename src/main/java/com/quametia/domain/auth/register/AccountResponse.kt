package com.quametia.domain.auth.register

/**
 * The account as the backend returns it after sign-up and on account lookup. Only username and
 * messagingDomain are always present.
 */
data class AccountResponse(
    val username: String,
    val firstName: String?,
    val lastName: String?,
    val email: String?,
    val phoneNumber: String?,
    val messagingDomain: String,
    val subscriptionId: String?,
    val subscriptionExpirationDate: String?,
)
