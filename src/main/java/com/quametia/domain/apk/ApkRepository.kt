/*
 * Declares APK downloading, download ids tracked per appId, path lookup and installing from a file
 * path.
 */
package com.quametia.domain.apk

interface ApkRepository {
    suspend fun downloadApk(apkRequest: ApkRequest): Long
    fun checkDownloadStatus(appId: String): Int
    fun removeDownloadId(appId: String)
    fun addDownloadId(appId: String, downloadId: Long)
    fun getDownloadPath(appId: String): String?
    fun installApk(filePath: String)
}
