/*
 * Holds one store app's listing, with a default for every field, so a partial result can still be
 * built. Only isInstalled and updateAvailable are var, so they can change after the object exists.
 */
package com.quametia.domain.app_store

data class AppDetails(
    val applicationId: String = "",
    val createdDate: String = "",
    val lastUpdate: String = "",
    val applicationName: String = "",
    val applicationType: String = "",
    val description: String = "",
    val versionName: String = "",
    val versionCode: Int = 0,
    val contentRating: Float = 0F,
    val privacyRating: Float = 0F,
    val appRating: Float = 0F,
    val rating: Float = 0F,
    val permissions: List<String> = listOf(),
    val comments: List<String> = listOf(),
    val devInform: String = "",
    val appSize: Float = 0F,
    val fileAppUrl: String = "",
    val iconUrl: String = "",
    var isInstalled: Boolean = false,
    var updateAvailable: Boolean = false,
)
