/*
 * Holds a mutable username and token for the current session, both null by default.
 */
package com.quametia.domain.auth.session

class AuthSession (
    var username: String? = null,
    var token: String? = null
) {
    /**
     * check throws IllegalStateException while token is null; a token "abc" yields "Bearer abc".
     */
    fun getBearerToken(): String {
        check(token != null) { "No session token found, make sure to login before this request" }
        return "Bearer $token"
    }
}
