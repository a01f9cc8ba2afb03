/*
 * Keeps the signed-in account and the password-reset flag in a private SharedPreferences file. The
 * account is stored as Gson JSON under one key and the flag as a boolean under another. Every
 * write uses apply(), so it is saved asynchronously.
 */
package com.quametia.data.account.local

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.quametia.domain.account.UPAccount

class SharedPrefAccountSource(context: Context) : LocalAccountSource {

    private val PREFS_NAME = "com.quametia.upstore.account"
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    private val ACCOUNT_KEY = "account"
    private val PASSWORD_RESET_REQUESTED_KEY = "password_reset_requested"

    /**
     * The account is kept as one JSON string, so a later save replaces every field.
     */
    override fun saveAccountData(account: UPAccount) {
        prefs.edit().putString(ACCOUNT_KEY, gson.toJson(account)).apply()
    }

    override fun getAccount(): UPAccount? {
        // Returns null when no account has been saved or after removeAccountData.
        return prefs.getString(ACCOUNT_KEY, null)?.let { gson.fromJson(it, UPAccount::class.java) }
    }

    override fun removeAccountData() {
        // Removes only the account; the password-reset flag stays as it was.
        prefs.edit().remove(ACCOUNT_KEY).apply()
    }

    override fun setPasswordResetRequested(requested: Boolean) {
        prefs.edit().putBoolean(PASSWORD_RESET_REQUESTED_KEY, requested).apply()
    }

    override fun getPasswordResetRequested(): Boolean {
        // Defaults to false when the flag was never set.
        return prefs.getBoolean(PASSWORD_RESET_REQUESTED_KEY, false)
    }
}
