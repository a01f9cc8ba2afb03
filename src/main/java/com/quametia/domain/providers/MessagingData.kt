/*
 * Holds a messaging server address together with its login username and password.
 */
package com.quametia.domain.providers

data class MessagingData(
    val serverUrl: String,
    val username: String,
    val password: String
)
