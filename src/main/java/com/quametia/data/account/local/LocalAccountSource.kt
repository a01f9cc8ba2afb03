package com.quametia.data.account.local

import com.quametia.domain.account.UPAccount

/**
 * On-device copy of the signed-in account and of the pending password-reset flag.
 */
interface LocalAccountSource {
    fun saveAccountData(account: UPAccount)
    fun getAccount(): UPAccount?
    fun removeAccountData()
    fun setPasswordResetRequested(requested: Boolean)
    fun getPasswordResetRequested(): Boolean
}
