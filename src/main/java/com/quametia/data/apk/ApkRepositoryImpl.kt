package com.quametia.data.apk

import android.content.Context
import com.quametia.data.ApkInstaller
import com.quametia.domain.apk.ApkRepository
import com.quametia.domain.apk.ApkRequest

/**
 * Downloads go through the DownloadManager; the download id of each app is kept in shared
 * preferences under its app id until the app is installed.
 */
class ApkRepositoryImpl(
    context: Context,
    private val downloadManagerClient: DownloadManagerClient,
    private val apkInstaller: ApkInstaller,
) : ApkRepository {

    private val prefs = context.getSharedPreferences("com.quametia.upstore.downloads", Context.MODE_PRIVATE)

    override suspend fun downloadApk(apkRequest: ApkRequest): Long {
        return downloadManagerClient.enqueue(apkRequest)
    }

    /**
     * -1 when no download is kept for the app, otherwise the DownloadManager status.
     */
    override fun checkDownloadStatus(appId: String): Int {
        val downloadId = prefs.getLong(appId, -1L)
        return if (downloadId == -1L) -1 else downloadManagerClient.getStatus(downloadId)
    }

    override fun removeDownloadId(appId: String) {
        prefs.edit().remove(appId).apply()
    }

    override fun addDownloadId(appId: String, downloadId: Long) {
        prefs.edit().putLong(appId, downloadId).apply()
    }

    override fun getDownloadPath(appId: String): String? {
        val downloadId = prefs.getLong(appId, -1L)
        return if (downloadId == -1L) null else downloadManagerClient.getLocalUri(downloadId)
    }

    override fun installApk(filePath: String) {
        apkInstaller.installApk(filePath)
    }
}
