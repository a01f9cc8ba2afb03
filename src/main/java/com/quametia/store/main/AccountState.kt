package com.quametia.store.main

/**
 * A null account with no loading flag means there is no signed-in user.
 */
data class AccountState(
    val isLoading: Boolean = false,
    val account: AccountModel? = null,
    val error: String? = null
)
