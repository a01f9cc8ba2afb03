/*
 * Search screen state: results gathered over all pages, the newest page alone, the loading flag,
 * the error and the paging position.
 */
package com.quametia.store.app_search

import com.quametia.store.app_store.model.UpAppModel

data class SearchState(
    val loading: Boolean = false,
    val error: String? = null,
    val searchResults: MutableList<UpAppModel> = mutableListOf(),
    val lastResults: List<UpAppModel> = listOf(),
    var pageNumber: Int = 0,
    var endOfResults: Boolean = false
)
