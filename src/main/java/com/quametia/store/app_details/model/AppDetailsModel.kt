/*
 * Holds one store app's details for display; isInstalled, updateAvailable and isDownloading are
 * mutable, so status can change in place.
 */
package com.quametia.store.app_details.model

/**
 * isDownloading defaults to false and is not carried to or from AppDetails by the mapper.
 */
data class AppDetailsModel(
    val id: String,
    val createdDate: String,
    val lastUpdate: String,
    val name: String,
    val type: String,
    val description: String,
    val versionName: String,
    val versionCode: Int,
    val contentRating: Float,
    val privacyRating: Float,
    val appRating: Float,
    val rating: Float,
    val permission: List<String>,
    val comments: List<String>,
    val devInform: String,
    val appSize: Float,
    val fileAppUrl: String,
    val iconUrl: String,
    var isInstalled: Boolean,
    var updateAvailable: Boolean,
    var isDownloading: Boolean = false
)
