/*
 * Details screen snapshot; each result sets one field, leaving others default.
 */
package com.quametia.store.app_details

import com.quametia.store.app_details.model.AppDetailsModel

data class AppsDetailsState(
    val isLoading: Boolean = false,
    val appDetails: AppDetailsModel? = null,
    val error: String? = null
)
