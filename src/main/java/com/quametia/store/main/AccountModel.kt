package com.quametia.store.main

/**
 * The signed-in account as the drawer shows it.
 */
data class AccountModel(
    val username: String,
    val firstname: String?,
    val lastname: String?,
    val email: String?,
    val phoneNumber: String?
)
