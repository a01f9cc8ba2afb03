/*
 * Download snapshot; each event sets one or two fields, others default.
 */
package com.quametia.store.app_details

data class DownloadAppState(
    val isLoading: Boolean = false,
    val downloadId: Long? = null,
    val isDownloaded: Boolean = false,
    val error: String? = null
)
