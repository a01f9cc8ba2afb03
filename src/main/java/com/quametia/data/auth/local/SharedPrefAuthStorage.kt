/*
 * Keeps the auth token and username in a private SharedPreferences file, one string key each;
 * reads return null when nothing was saved.
 */
package com.quametia.data.auth.local

import android.content.Context
import android.content.SharedPreferences

class SharedPrefAuthStorage(context: Context) : AuthLocalSource {

    private val PREFS_NAME = "com.quametia.upstore.preferences"
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private val TOKEN_KEY = "token"
    private val USERNAME_KEY = "username"

    override fun saveToken(token: String?) {
        // apply() writes asynchronously, and a null value removes the key, so later reads return
        // null.
        prefs.edit().putString(TOKEN_KEY, token).apply()
    }

    override fun getToken(): String? {
        return prefs.getString(TOKEN_KEY, null)
    }

    override fun saveUsername(username: String?) {
        prefs.edit().putString(USERNAME_KEY, username).apply()
    }

    override fun getUsername(): String? {
        return prefs.getString(USERNAME_KEY, null)
    }
}
