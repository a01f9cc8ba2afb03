/*
 * Wraps a list of application id strings in one value.
 */
package com.quametia.data.app_store.remote

data class AppDetailsRequest(
    val appIds: List<String>
)
