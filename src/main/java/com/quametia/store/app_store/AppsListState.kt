/*
 * Generic list state: loaded items, the newest page, the loading flag and the error.
 */
package com.quametia.store.app_store

data class AppsListState<T>(
    val isLoading: Boolean = false,
    val apps: List<T> = mutableListOf(),
    var lastPage: List<T> = listOf(),
    val error: String? = null
)
