/*
 * Holds an account's profile, where only username and messagingDomain are non-null.
 */
package com.quametia.domain.account

data class UPAccount(
    val username: String,
    val firstName: String?,
    val lastName: String?,
    val email: String?,
    val phoneNumber: String?,
    val messagingDomain: String,
    val subscriptionId: String?,
    val expirationDate: String?,
)
