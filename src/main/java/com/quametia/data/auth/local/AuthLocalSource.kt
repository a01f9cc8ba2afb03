/*
 * Contract for saving and reading the auth token and username locally.
 */
package com.quametia.data.auth.local

interface AuthLocalSource {
    fun saveToken(token: String?)
    fun saveUsername(username: String?)
    fun getToken(): String?
    fun getUsername(): String?
}
