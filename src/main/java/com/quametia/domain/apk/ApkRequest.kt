/*
 * Describes one APK to fetch: app id and name, file name and URL.
 */
package com.quametia.domain.apk

data class ApkRequest(
    val appId: String,
    val appName: String,
    val apkFileName: String,
    val apkUrl: String
)
