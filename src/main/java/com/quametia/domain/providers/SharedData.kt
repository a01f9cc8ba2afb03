/*
 * Groups an access token, a username and a base URL into one value.
 */
package com.quametia.domain.providers

data class SharedData(
    val token: String,
    val username: String,
    val baseUrl: String
)
