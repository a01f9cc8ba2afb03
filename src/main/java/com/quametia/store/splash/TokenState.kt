/*
 * Holds a loading flag, whether a token exists, and an optional error message.
 */
package com.quametia.store.splash

data class TokenState(val isLoading: Boolean = false, val tokenExist: Boolean = false, val error:String? = null)
