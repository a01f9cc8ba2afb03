/*
 * Describes one store listing for an app; the installed and update flags are mutable with false
 * defaults, so they can be set after construction and still count in equality.
 */
package com.quametia.domain.app_store

data class UpApp(
    val applicationId: String,
    val applicationName: String,
    val applicationType: String,
    val description: String,
    val privacyRating: Float,
    val iconUrl: String,
    val rating: Float,
    val appSize: Float,
    val versionName: String,
    val versionCode: Int,
    var isInstalled: Boolean = false,
    var updateAvailable: Boolean = false
)
